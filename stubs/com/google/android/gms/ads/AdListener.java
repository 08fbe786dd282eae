// Stand-in for Google Mobile Ads' AdListener (not served by any registry): the ad view's callbacks.
package com.google.android.gms.ads;

/**
 * Only the failure callback is declared here; the SDK's AdListener also has onAdLoaded and others.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
