/*
 * Feeds MainClass's category grid from two parallel lists that are matched by index: category
 * names and drawable resource ids. getView reuses a recycled cell or inflates grid_item, then sets
 * the image and text of that cell from the same position in both lists. getCount follows the name
 * list only, so the image list must be at least as long, or getView throws for the extra
 * positions.
 */
package com.melsalor.bhakticollection;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The category grid of MainClass: each cell shows a category's image and name.
 */
public class GridviewAdapter extends BaseAdapter {

	private ArrayList<String> listCategory;
	private ArrayList<Integer> listImage;
	private Activity activity;

	public GridviewAdapter(Activity activity, ArrayList<String> listCategory,
			ArrayList<Integer> listImage) {
		this.activity = activity;
		this.listCategory = listCategory;
		this.listImage = listImage;
	}

	@Override
	public int getCount() {
		return listCategory.size();
	}

	/** The category name, which MainClass passes on as itemCategory. */
	@Override
	public String getItem(int position) {
		return listCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the grid's layout params on the cell
			// without adding it to the grid; the GridView adds it itself.
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gridImage);
		TextView text = (TextView) convertView.findViewById(R.id.gridText);
		// listImage holds resource ids, so the drawable is loaded from resources on each bind.
		image.setImageResource(listImage.get(position));
		text.setText(listCategory.get(position));
		return convertView;
	}
}
