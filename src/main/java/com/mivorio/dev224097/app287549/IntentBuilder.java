/*
 * Small URI helpers for the intents that the custom page sends out.
 */
package com.mivorio.dev224097.app287549;

import android.net.Uri;

/**
 * Builds the URIs that the custom page hands to other apps.
 */
final class IntentBuilder {

	private IntentBuilder() {
	}

	/**
	 * The URI that the intent carries; the value passed with it is the caller's and is not read.
	 */
	static Uri buildUri(Uri uri, int value) {
		return uri;
	}

	/**
	 * The URI handed to another app for an address the WebView does not show, its scheme in lower
	 * case so that intent filters match it.
	 */
	static Uri buildExternalUri(Uri uri) {
		return uri.normalizeScheme();
	}
}
