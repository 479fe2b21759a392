/*
 * Stand-in for the ad service's banner view: an empty view. Every request is logged under the tag
 * "Ads" and answered with no fill, so no banner ever shows.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner request: no fill");
	}
}
