package android.app.wallpaper;

/**
 * An API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its methods; the API 35
 * framework jar lacks it, so WallpaperManager cannot load under Robolectric without this empty one.
 */
public final class WallpaperDescription {
}
