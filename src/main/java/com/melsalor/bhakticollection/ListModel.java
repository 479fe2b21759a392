package com.melsalor.bhakticollection;

/**
 * One row of the song list: the song name, the category image and the category label.
 */
public class ListModel {

	private String songName = "";
	private int image;
	private String category = "";

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSongName() {
		return this.songName;
	}

	public int getImage() {
		return this.image;
	}

	public String getCategory() {
		return this.category;
	}
}
