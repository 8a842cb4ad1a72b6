/*
 * Binds the base helper's show, load and readiness hooks to a network InterstitialAd, whose
 * dismissed and failed callbacks feed back into the base class. The run timing is fixed when the
 * helper is built.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;

import adnetwork.InterstitialAd;

/**
 * The app's interstitial helper over the ad network's interstitial.
 */
final class InterstitialHelper extends InterstitialHelperBase {

	/**
	 * One of the AdState constants, returned unchanged by getState.
	 */
	private final int state;
	private final InterstitialAd ad = new InterstitialAd(new InterstitialAd.Listener() {

		@Override
		public void onDismissed() {
			onAdDismissed();
		}

		@Override
		public void onFailed() {
			onAdFailed();
		}
	});

	InterstitialHelper(int state) {
		this.state = state;
	}

	@Override
	protected boolean canShow() {
		return adsEnabled;
	}

	@Override
	protected boolean isLoaded() {
		return ad.isLoaded();
	}

	@Override
	protected int getState() {
		return state;
	}

	@Override
	protected boolean isReady() {
		// Ready only when the base class has ads enabled and the network holds a loaded ad.
		return canShow() && isLoaded();
	}

	@Override
	protected boolean tryShow(Activity activity) {
		// The network reports a show without a loaded ad as failed.
		final boolean shown = isLoaded();
		if (shown) {
			awaitingAudioItem = true;
		}
		ad.show(activity);
		return shown;
	}

	@Override
	protected void loadAd() {
		ad.load();
	}
}
