/*
 * Starts activities through one static call that forwards the intent to the given activity's
 * startActivity.
 */
package com.mivorio.dev352756.app355943;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {

    private Navigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
