package com.mivorio.dev352756.app355943;

import android.os.Build;

public final class DeviceCheck {

    private DeviceCheck() {
    }

    /** Amazon's Fire devices allow apps no wallpaper change. */
    public static boolean isWallpaperDisabled() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
