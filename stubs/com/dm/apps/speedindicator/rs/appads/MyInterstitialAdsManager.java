// Stand-in for the ad network's interstitial (an ad service is not rebuilt here): no ad is ever
// filled, so asking for one reports onFailedInterstitialAd.
package com.dm.apps.speedindicator.rs.appads;

import android.app.Activity;

public abstract class MyInterstitialAdsManager {

    public MyInterstitialAdsManager(Activity activity) {
    }

    public abstract void onFailedInterstitialAd();

    public abstract void onSuccessInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        onFailedInterstitialAd();
    }
}
