/*
 * Stand-in for the ad service's AdRequest: no ad SDK is served to this build and ad services are
 * not rebuilt here. A request carries nothing; see AdView and InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
