/*
 * Stand-in for the ad library's AdListener (the library is not served here): only the member the
 * app overrides. With no ad network, nothing ever calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
