package com.mivorio.dev352756.app355943;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** An installed app takes ACTION_ATTACH_DATA for an image. */
    public static boolean supportsAttachData() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** An installed app takes ACTION_SET_WALLPAPER. */
    public static boolean hasFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /** Starts the system's wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
