/*
 * Intent-based ways to set a wallpaper: the ACTION_ATTACH_DATA flow and the system picker.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The system's ways of setting a wallpaper besides WallpaperManager.
 */
final class WallpaperHelper {

	private WallpaperHelper() {
	}

	/**
	 * Whether this version offers the "set as" (ACTION_ATTACH_DATA) flow used from API 9.
	 */
	static boolean supportsSetAs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Whether the system's wallpaper picker resolves.
	 */
	static boolean hasFallbackActivity() {
		// Resolved through the application instance, so MivorioApplication must already have
		// started.
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
	}

	static void startFallbackActivity(Activity activity) {
		// Call only when hasFallbackActivity is true, since startActivity throws
		// ActivityNotFoundException when nothing resolves.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
