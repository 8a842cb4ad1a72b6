/*
 * Static helpers that hand links to other apps or to this app's screens, and check the system's
 * wallpaper rules. An app link is resolved by putting the package name before the link's host and
 * asking the package manager for that activity. It is then opened through
 * AdLoader.runWithInterstitial, so the interstitial helper must already be set up.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens links with the system and the app's own screens, and tells what the device allows.
 */
final class DeviceCapabilities {

	private DeviceCapabilities() {
	}

	/**
	 * Views the address with another app; ActivityNotFoundException reaches the caller.
	 */
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The messaging intent for an sms or smsto link.
	 */
	static Intent createIntent(Uri uri, String scheme) {
		// Only smsto maps to ACTION_SENDTO; sms and any other scheme view the URI.
		return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}

	/**
	 * Opens the screen that mivorio://Screen[/page] names, with the page as NAVIGATION_PAGE, and
	 * returns false when the app has no such screen. Screen changes are counted for the
	 * interstitial.
	 */
	static boolean openAppLink(final Activity activity, Uri uri) {
		String className = activity.getPackageName() + "." + uri.getHost();
		if (!MivorioActivity.ParentLookup.isActivity(activity, className)) {
			return false;
		}
		final Intent intent = new Intent().setClassName(activity, className)
				.putExtra("com.mivorio.dev224097.app287549.NAVIGATION_PAGE", uri.getPath());
		AdLoader.runWithInterstitial(activity, new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
		return true;
	}

	/**
	 * True where the system does not let this app set a wallpaper.
	 */
	static boolean isWallpaperBlocked() {
		WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
		// Each check runs only on versions that have the call: isSetWallpaperAllowed from N,
		// isWallpaperSupported from M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed()) {
			return true;
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported();
	}
}
