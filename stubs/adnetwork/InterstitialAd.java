/*
 * Stand-in for the ad network's interstitial, which is not part of this app: it loads at once,
 * and showing a loaded ad reports it dismissed at once (showing none reports a failure).
 */
package adnetwork;

import android.app.Activity;

public class InterstitialAd {

	public interface Listener {
		void onDismissed();

		void onFailed();
	}

	private final Listener listener;
	private boolean loaded;

	public InterstitialAd(Listener listener) {
		this.listener = listener;
	}

	public void load() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity) {
		if (loaded) {
			loaded = false;
			listener.onDismissed();
		} else {
			listener.onFailed();
		}
	}
}
