/*
 * Stand-in for the ad service's AdListener. The no-fill stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
