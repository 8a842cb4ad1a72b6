/*
 * Checks when InterstitialHelper runs a caller's action around an interstitial ad, and how
 * InterstitialHelperBase counts screen changes and answers audio state broadcasts, all under
 * Robolectric. The helper tests build a fresh helper through helper(), pass a Counter as the
 * action and read its run count after each step. The last two tests work on static fields of
 * InterstitialHelperBase, so each one sets the fields it relies on before acting.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	/**
	 * Action that only counts its calls, so a test can tell no run, one run and a repeated run
	 * apart.
	 */
	private static final class Counter implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The app's one helper in the given state, with an ad loaded when loaded is true. */
	private static InterstitialHelper helper(int state, boolean loaded) {
		InterstitialHelper helper = new InterstitialHelper(state);
		// This static slot is overwritten on every call, so it always holds the helper built last.
		AdLoader.interstitial = helper;
		if (loaded) {
			helper.loadAd();
		}
		return helper;
	}

	@Test
	public void eachStateRunsTheActionOnceAtItsPoint() {
		// Right after showInterstitial, the before-ad and after-show states must already have run
		// the action, while both dismiss states must still be holding it.
		int[][] cases = {
				// state, runs once showInterstitial returns
				{ AdState.RUN_BEFORE_AD, 1 },
				{ AdState.RUN_AFTER_SHOW, 1 },
				{ AdState.RUN_ON_DISMISS, 0 },
				{ AdState.RUN_ON_DISMISS_OR_FAILURE, 0 },
		};
		for (int[] c : cases) {
			InterstitialHelper helper = helper(c[0], true);
			Counter action = new Counter();
			assertTrue(helper.showInterstitial(action));
			assertEquals("state " + c[0], c[1], action.runs);
			// After showing, every state must stand at exactly one run: the dismiss states run the
			// action here, and the others must not run it again.
			assertTrue(helper.tryShow(activity));
			assertEquals("state " + c[0], 1, action.runs);
			// The dismissed ad is reset and the next one loaded.
			assertTrue(helper.isReady());
		}
	}

	@Test
	public void actionRunsAtOnceWhenNoAdIsReady() {
		InterstitialHelper helper = helper(AdState.RUN_ON_DISMISS, true);
		// With ads turned off the loaded ad is ignored, so showInterstitial reports false and runs
		// the action at once, even in a dismiss-only state.
		helper.adsEnabled = false;
		Counter action = new Counter();
		assertFalse(helper.showInterstitial(action));
		assertEquals(1, action.runs);
		// A later dismissal must find nothing pending, or the count would reach 2.
		helper.onAdDismissed();
		assertEquals(1, action.runs);
	}

	@Test
	public void failureRunsTheActionOnlyInDismissOrFailure() {
		InterstitialHelper dismissOnly = helper(AdState.RUN_ON_DISMISS, true);
		Counter kept = new Counter();
		dismissOnly.showInterstitial(kept);
		dismissOnly.onAdFailed();
		assertEquals(0, kept.runs);

		InterstitialHelper either = helper(AdState.RUN_ON_DISMISS_OR_FAILURE, true);
		Counter run = new Counter();
		either.showInterstitial(run);
		either.onAdFailed();
		// The repeated failure must leave the count at 1, so the action is dropped once it has
		// run.
		either.onAdFailed();
		assertEquals(1, run.runs);
	}

	@Test
	public void everyNthScreenChangeShowsTheAdFirst() {
		Custompage787626 page = Robolectric.buildActivity(Custompage787626.class).setup().get();
		WebViewClient client = shadowOf(page.webView).getWebViewClient();
		// With the stored count at 2, the first navigation below must leave awaitingAudioItem
		// false and the second must set it; the flag is reset because an earlier test can leave it
		// true.
		InterstitialHelperBase.saveEventCount(page, 2);
		InterstitialHelperBase.awaitingAudioItem = false;

		client.shouldOverrideUrlLoading(page.webView, "mivorio://Gallery103701_Content");
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		// getNextStartedActivity removes the intent it returns, so the later check sees only the
		// second navigation's start.
		assertEquals(Gallery103701_Content.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		client.shouldOverrideUrlLoading(page.webView, "mivorio://Gallery103701_Content");
		assertTrue(InterstitialHelperBase.awaitingAudioItem);
		assertEquals(Gallery103701_Content.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The count read back must fall between 2 and 4; the default of 0 makes a missing key fail
		// the check.
		int next = page.getSharedPreferences("com.mivorio.dev224097.app287549.interstitial", Context.MODE_PRIVATE)
				.getInt("interstitialAdEventCount", 0);
		assertTrue(next >= 2 && next <= 4);
	}

	@Test
	public void pausedBroadcastTakesTheItemOnlyWhileAwaited() {
		AudioItem before = AudioItem.CREATOR.createFromParcel(null);
		InterstitialHelperBase.pendingAudioItem = before;
		// Not awaiting, so the paused broadcast below must leave the pending item untouched.
		InterstitialHelperBase.awaitingAudioItem = false;
		Intent paused = new Intent("").putExtra("", AudioService.State.Paused.name());
		InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
		assertSame(before, InterstitialHelperBase.pendingAudioItem);

		InterstitialHelperBase.awaitingAudioItem = true;
		// A playing state must not end the wait; only the paused one does, and it replaces the
		// pending item with a different one.
		InterstitialHelperBase.broadcastManager.sendBroadcastSync(new Intent("").putExtra("", AudioService.State.Playing.name()));
		assertTrue(InterstitialHelperBase.awaitingAudioItem);
		InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
		assertNotSame(before, InterstitialHelperBase.pendingAudioItem);
	}
}
