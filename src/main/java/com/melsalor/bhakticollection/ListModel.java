package com.melsalor.bhakticollection;

/**
 * One row of the song list: the song name, the category image and the category label.
 */
public class ListModel {

	private String CompanyName = "";
	private int Image;
	private String Url = "";

	public void setCompanyName(String CompanyName) {
		this.CompanyName = CompanyName;
	}

	public void setImage(int Image) {
		this.Image = Image;
	}

	public void setUrl(String Url) {
		this.Url = Url;
	}

	public String getCompanyName() {
		return this.CompanyName;
	}

	public int getImage() {
		return this.Image;
	}

	public String getUrl() {
		return this.Url;
	}
}
