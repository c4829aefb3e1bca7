// Stand-in for the ad network (an ad service is not rebuilt here): no ad is ever filled, so the
// layout handed in for a banner is hidden.
package com.dm.apps.speedindicator.rs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }
}
