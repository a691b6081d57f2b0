// Stand-in for the ad service: no ad network runs here, so a plain banner with the word "Ad"
// takes the ad's place in the layout.
package com.mivorio.dev352756.app355943;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev352756.app355943.ads.AdPlacement;

public final class AdHelper {

    private AdHelper() {
    }

    public static void loadAd(Activity activity, LinearLayout layout) {
        show(activity, layout, "Ad");
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
        show(activity, layout, "Ad " + placement);
    }

    private static void show(Activity activity, LinearLayout layout, String text) {
        if (layout == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText(text);
        layout.removeAllViews();
        layout.addView(banner);
    }
}
