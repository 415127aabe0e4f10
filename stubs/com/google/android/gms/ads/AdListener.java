// Stand-in for the ad service's ad listener: no network, no ads.
package com.google.android.gms.ads;

/**
 * Declares only onAdClosed, unlike the real listener.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
