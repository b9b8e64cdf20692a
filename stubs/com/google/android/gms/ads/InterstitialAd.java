// Stand-in for Google's ads SDK, which is not served here. No ad network is reachable: the ad keeps
// what it is given, and show() only logs that there is nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void show() {
        Log.i("InterstitialAd", "no ad network: nothing to show for " + adUnitId);
    }
}
