/* Stand-in for the ad SDK's AdListener (the real SDK is not served here): the callback the app sets
 * on its interstitial ad. The stand-in never loads an ad, so it is never called. */
package com.google.android.gms.ads;

public class AdListener {
	public void onAdClosed() {
	}
}
