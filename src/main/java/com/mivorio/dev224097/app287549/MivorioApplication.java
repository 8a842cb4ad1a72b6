/*
 * Gives static access to the application and does the start-up wiring that runs before any screen.
 * The interstitial base class gets its context, the local broadcast manager and a registered audio
 * receiver. AdLoader gets its helper, which starts loading an ad at once.
 */
package com.mivorio.dev224097.app287549;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Keeps the running application for code without a context, and sets up the interstitial helper
 * and its audio receiver at start.
 */
public class MivorioApplication extends Application {

	private static MivorioApplication instance;

	public static MivorioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that code calling getInstance, such as the wallpaper checks, finds it.
		instance = this;

		InterstitialHelperBase.appContext = this;
		InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(this);
		InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
		InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));

		// A screen change opens its screen once the ad is dismissed or fails to show.
		AdLoader.interstitial = new InterstitialHelper(AdState.RUN_ON_DISMISS_OR_FAILURE);
		AdLoader.interstitial.loadAd();
	}
}
