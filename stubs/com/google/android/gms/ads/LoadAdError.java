// Stand-in for Google Mobile Ads' LoadAdError (not served by any registry): a failed load.
package com.google.android.gms.ads;

public class LoadAdError {
}
