/*
 * Binds the caller's ListModel list to rows inflated from R.layout.tabitem, reusing a recycled row
 * when one is passed in. Each row tap goes back to MusicPlayer.onItemClick with that row's
 * position.
 */
package com.melsalor.bhakticollection;

import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The song list of MusicPlayer: each row shows the song name, the category image and label. A tap
 * on a row plays that song through MusicPlayer.onItemClick.
 */
public class CustomAdapter extends BaseAdapter {

	private MusicPlayer activity;
	/**
	 * The list is held by reference, so changes the activity makes to it show up on later getView
	 * calls.
	 */
	private ArrayList<ListModel> data;
	private Resources res;

	public CustomAdapter(MusicPlayer activity, ArrayList<ListModel> data, Resources res) {
		this.activity = activity;
		this.data = data;
		this.res = res;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ListModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids stay the same only while the list order does.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled row is given. A reused row gets all three views
		// and its listener overwritten below, so nothing from its earlier song remains.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.tabitem, parent, false);
		}
		ListModel values = data.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(values.getSongName());
		((TextView) convertView.findViewById(R.id.label)).setText(values.getCategory());
		((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(res
				.getDrawable(values.getImage()));
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final position is captured per row, and setting a new listener on a reused
				// row replaces the old one.
				activity.onItemClick(position);
			}
		});
		return convertView;
	}
}
