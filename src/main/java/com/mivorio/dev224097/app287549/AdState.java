/*
 * Constants for the moment an interstitial helper runs its deferred action; InterstitialHelper
 * reports the one it was built with.
 */
package com.mivorio.dev224097.app287549;

/**
 * When an interstitial helper runs its deferred action, as returned by getState().
 */
final class AdState {

	static final int RUN_BEFORE_AD = 0;
	static final int RUN_AFTER_SHOW = 1;
	static final int RUN_ON_DISMISS = 2;
	static final int RUN_ON_DISMISS_OR_FAILURE = 3;

	private AdState() {
	}
}
