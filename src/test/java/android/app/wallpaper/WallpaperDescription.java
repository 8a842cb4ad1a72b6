package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its signatures, so
 * WallpaperManager fails to load on SDK 35 without it. Empty on purpose; tests only.
 */
public final class WallpaperDescription {
}
