/*
 * Checks each screen's activity setup under Robolectric: whether the action bar shows Up, which
 * primary colour its theme resolves to, where Up leads, and how the banner row behaves after a
 * delayed load.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import adnetwork.BannerView;

@RunWith(RobolectricTestRunner.class)
public class MivorioActivityTest {

	private static boolean showsUp(MivorioActivity activity) {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	private static int colorPrimary(MivorioActivity activity) {
		TypedValue value = new TypedValue();
		// Following references turns a colour resource reference into its ARGB value in data.
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void galleryHasUpToTheCustomPageAndThePinnedOverlay() {
		Gallery64989_Content gallery = Robolectric.buildActivity(Gallery64989_Content.class).setup().get();
		assertTrue(showsUp(gallery));
		// This differs from the custom page's 0xFFFFCA28, so this screen's theme sets its own
		// primary colour.
		assertEquals(0xFFFFB300, colorPrimary(gallery));

		shadowOf(gallery).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Custompage787626.class.getName(), up.getComponent().getClassName());
		// Up must bring a running custom page to the front instead of stacking a new one, and must
		// close the gallery.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void customPageHasNoUpAndTheBaseTheme() {
		Custompage787626 page = Robolectric.buildActivity(Custompage787626.class).setup().get();
		assertEquals(false, showsUp(page));
		assertEquals(0xFFFFCA28, colorPrimary(page));
		assertEquals(0, page.configIndex);
		assertEquals("Home", page.getTitle().toString());
	}

	@Test
	public void delayedAdLoadKeepsOneBanner() {
		Gallery103701_Content gallery = Robolectric.buildActivity(Gallery103701_Content.class).setup().get();
		LinearLayout ads = gallery.findViewById(R.id.contentAdLayout);
		View first = ads.getChildAt(0);
		assertTrue(first instanceof BannerView);
		// Advancing the main looper's clock 5 seconds runs the delayed ad load; the row must then
		// hold exactly one child, and a new one, so the load replaces the banner instead of adding
		// a second.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		assertEquals(1, ads.getChildCount());
		assertNotSame(first, ads.getChildAt(0));
	}
}
