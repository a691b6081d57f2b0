package com.mivorio.dev352756.app355943.ads;

/** Where on a screen an ad is shown. */
public enum AdPlacement {
    CONTENT
}
