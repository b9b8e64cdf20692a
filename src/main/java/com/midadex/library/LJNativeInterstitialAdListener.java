package com.midadex.library;

import com.google.android.gms.ads.AdListener;

/**
 * The listener given to the interstitial ad. It keeps the ad's default handling of every event.
 */
public class LJNativeInterstitialAdListener extends AdListener
{
}
