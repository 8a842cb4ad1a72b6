/*
 * Robolectric tests of Custompage787626, the WebView screen. Each test starts the activity with an
 * optional NAVIGATION_PAGE extra, then calls its WebViewClient and WebChromeClient directly and
 * reads the ShadowWebView and the intents started. They cover the starting page and how each link
 * scheme is routed: kept in the WebView, opened as an app screen or sent out as an intent. They
 * also cover the toasts shown when nothing can handle a link, the location prompt, the refresh
 * indicator and back navigation.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomPageTest {

	/**
	 * The asset folder the page loads from; every expected URL is built on it.
	 */
	private static final String PAGES = "file:///android_asset/Custompage787626";

	private static Custompage787626 start(String navigationPage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Custompage787626.class)
				.putExtra("com.mivorio.dev224097.app287549.NAVIGATION_PAGE", navigationPage);
		Custompage787626 page = Robolectric.buildActivity(Custompage787626.class, intent).setup().get();
		// Idling runs anything the activity posted during setup before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private static ShadowWebView web(Custompage787626 page) {
		return shadowOf(page.webView);
	}

	/** Follows a link as the page's own WebViewClient sees it; true when the WebView does not load it. */
	private static boolean follow(Custompage787626 page, String url) {
		WebViewClient client = web(page).getWebViewClient();
		return client.shouldOverrideUrlLoading(page.webView, url);
	}

	private static final class Prompt implements GeolocationPermissions.Callback {
		/**
		 * Stays null until the page answers, which tells a pending prompt apart from a denied one.
		 */
		Boolean allowed;

		@Override
		public void invoke(String origin, boolean allow, boolean retain) {
			allowed = allow;
		}
	}

	@Test
	public void loadsTheDefaultOrTheNavigationPage() {
		assertEquals(PAGES + "/index.html", web(start(null)).getLastLoadedUrl());
		assertEquals(PAGES + "/other.html", web(start("/other.html")).getLastLoadedUrl());
		// A page path that climbs out of the folder with .. is not honoured, and the default
		// index.html loads instead.
		assertEquals(PAGES + "/index.html", web(start("/../Gallery103701/x.html")).getLastLoadedUrl());
	}

	@Test
	public void schemeLinksStartTheirIntents() {
		Custompage787626 page = start(null);
		ShadowActivity shadow = shadowOf(page);
		// Each row gives the link clicked, the action expected and the intent data expected. The
		// tel row expects the number stripped the way UrlUtils.getPhoneUri strips it.
		String[][] links = {
				{ "tel://555-0100;ext=2", Intent.ACTION_DIAL, "tel:5550100" },
				{ "mailto:someone@example.com", Intent.ACTION_VIEW, "mailto:someone@example.com" },
				{ "geo:47.6,-122.3", Intent.ACTION_VIEW, "geo:47.6,-122.3" },
				{ "market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example" },
				{ "vnd.youtube:abc123", Intent.ACTION_VIEW, "vnd.youtube:abc123" },
		};
		for (String[] link : links) {
			assertTrue(link[0], follow(page, link[0]));
			// getNextStartedActivity takes the oldest intent not yet read, so each pass sees the
			// one its own link started.
			Intent started = shadow.getNextStartedActivity();
			assertEquals(link[1], started.getAction());
			assertEquals(link[2], started.getData().toString());
		}

		// With activity checks on, startActivity fails for intents that no activity resolves, so
		// the page has to handle that and show its toast.
		shadowOf(page.getApplication()).checkActivities(true);
		assertTrue(follow(page, "mailto:someone@example.com"));
		// A mailto link that cannot open gets the no-email-client toast rather than the generic
		// one.
		assertEquals(page.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appLinksOpenTheNamedScreen() {
		Custompage787626 page = start(null);
		assertTrue(follow(page, "mivorio://Gallery64989_Content/other.html"));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Gallery64989_Content.class.getName(), started.getComponent().getClassName());
		assertEquals("/other.html", started.getStringExtra("com.mivorio.dev224097.app287549.NAVIGATION_PAGE"));

		// A host that names no activity is still consumed, but only a failure toast follows and
		// nothing starts.
		assertTrue(follow(page, "mivorio://Nowhere"));
		assertEquals(page.getString(R.string.failed_to_open_url, "mivorio://Nowhere"), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void webLinksStayAndOtherSchemesGoOutside() {
		Custompage787626 page = start(null);
		// https stays in the WebView: the result is false and no intent starts.
		assertFalse(follow(page, "https://example.com/page"));
		assertEquals(null, shadowOf(page).getNextStartedActivity());

		// An upper-case scheme outside the WebView list goes to another app, with the scheme
		// lowered as IntentBuilder.buildExternalUri does.
		assertTrue(follow(page, "FTP://example.com/file.txt"));
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("ftp://example.com/file.txt", started.getDataString());

		shadowOf(page.getApplication()).checkActivities(true);
		// When nothing can open the link, the generic no-app toast is shown.
		assertTrue(follow(page, "ftp://example.com/file.txt"));
		assertEquals(page.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationPromptIsDeniedWhileOffAndOtherwiseAwaitsThePermission() throws Exception {
		Custompage787626 page = start(null);
		// With geolocation off, the prompt is answered with false at once.
		Prompt denied = new Prompt();
		web(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", denied);
		assertEquals(Boolean.FALSE, denied.allowed);

		// Sets the page's private geolocation field to true by reflection.
		java.lang.reflect.Field geolocation = Custompage787626.class.getDeclaredField("geolocation");
		geolocation.setAccessible(true);
		geolocation.setBoolean(page, true);
		Prompt pending = new Prompt();
		web(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", pending);
		// The page now asks for fine location with request code 1 and leaves the callback
		// unanswered until the result arrives.
		ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertEquals(null, pending.allowed);

		// Delivering the grant for request code 1 answers the pending callback with true.
		page.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(Boolean.TRUE, pending.allowed);
	}

	@Test
	public void refreshShowsTheIndicatorWhileLoadingAndReloads() {
		Custompage787626 page = start(null);
		WebViewClient client = web(page).getWebViewClient();
		// The client's start and finish hooks are called directly: the refresh item's action view
		// expands on start and collapses on finish.
		client.onPageStarted(page.webView, PAGES + "/index.html", null);
		assertTrue(page.refreshItem.isActionViewExpanded());
		client.onPageFinished(page.webView, PAGES + "/index.html");
		assertFalse(page.refreshItem.isActionViewExpanded());

		// Clicking refresh reloads the WebView once.
		shadowOf(page).clickMenuItem(R.id.refresh);
		assertEquals(1, web(page).getReloadInvocations());
	}

	@Test
	public void backStepsThroughTheHistoryFirst() {
		Custompage787626 page = start(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the WebView has history, Back is consumed and steps back. With no history left,
		// Back goes to the activity, so goBack is counted only once.
		web(page).setCanGoBack(true);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		web(page).setCanGoBack(false);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web(page).getGoBackInvocations());
	}
}
