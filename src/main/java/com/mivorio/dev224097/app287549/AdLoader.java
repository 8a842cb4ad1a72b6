/*
 * Places banners and gates actions behind the shared interstitial helper, which MivorioApplication
 * assigns before the interstitial methods here run. A countdown in shared preferences decides when
 * the ad comes: each call lowers the count and runs the action, and the call that finds it at one
 * draws a new count and hands the action to the helper.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.mivorio.dev224097.app287549.ads.AdPlacement;

import adnetwork.BannerView;

/**
 * Places banners and holds the app's one interstitial helper, which the application creates.
 */
public final class AdLoader {

	/**
	 * Null until MivorioApplication.onCreate sets it; resetInterstitial and runWithInterstitial
	 * read it without a check.
	 */
	static InterstitialHelperBase interstitial;

	private AdLoader() {
	}

	/**
	 * Puts a banner into the layout, replacing the one already there.
	 */
	public static void loadAd(Activity activity, LinearLayout layout, AdPlacement placement) {
		layout.removeAllViews();
		layout.addView(new BannerView(activity));
	}

	static void resetInterstitial() {
		interstitial.onAdReset();
		interstitial.loadAd();
	}

	/**
	 * Runs the action at once, but every N-th call (N from generateEventCount) around the
	 * interstitial.
	 */
	static void runWithInterstitial(Activity activity, Runnable action) {
		int count = activity.getSharedPreferences(InterstitialHelperBase.PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getInt(InterstitialHelperBase.EVENT_COUNT_KEY, -1);
		// -1 means no count is stored yet, so one is drawn at once.
		if (count == -1) {
			count = InterstitialHelperBase.generateEventCount(activity);
		}
		// With a stored 3, this call saves 2 and runs the action, the next saves 1 and runs it,
		// and the one after takes the ad path.
		if (count > 1) {
			InterstitialHelperBase.saveEventCount(activity, count - 1);
			action.run();
		} else {
			InterstitialHelperBase.generateEventCount(activity);
			if (interstitial.showInterstitial(action)) {
				interstitial.tryShow(activity);
			}
		}
	}
}
