/*
 * Sorts link schemes for the custom page and formats addresses for display.
 */
package com.mivorio.dev224097.app287549;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells the kinds of link a page holds apart, and writes addresses as a person reads them.
 */
final class UrlUtils {

	private static final List<String> WEB_VIEW_SCHEMES = Arrays.asList("http", "https", "file", "about");
	private static final int MAX_DISPLAY_LENGTH = 40;

	private UrlUtils() {
	}

	/**
	 * A link to a screen of this app: mivorio://Screen[/page].
	 */
	static boolean isAppLink(Uri uri) {
		return "mivorio".equals(uri.getScheme());
	}

	/**
	 * An address that the WebView shows itself.
	 */
	static boolean isWebViewUrl(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null && WEB_VIEW_SCHEMES.contains(scheme.toLowerCase(Locale.US));
	}

	static String getDisplayUrl(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * A long address is cut short with an ellipsis.
	 */
	static String shortenUrl(String url) {
		if (url.length() <= MAX_DISPLAY_LENGTH) {
			return url;
		}
		// A 60-character address keeps its first 39 characters and gains the ellipsis, 40 in all.
		return url.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
	}

	/**
	 * The tel: URI of the number alone, without slashes, separators or parameters: "tel://555-0100;ext=2"
	 * gives "tel:5550100".
	 */
	static Uri getPhoneUri(Uri uri) {
		// Everything from the first ; or ? on is dropped: //555-0100;ext=2 becomes //555-0100.
		String number = uri.getSchemeSpecificPart().split("[;?]", 2)[0];
		// Only digits, +, * and # are kept, so //555-0100 becomes 5550100.
		return Uri.fromParts("tel", number.replaceAll("[^0-9+*#]", ""), null);
	}
}
