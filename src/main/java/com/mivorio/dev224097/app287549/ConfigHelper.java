/*
 * Maps a screen to its row in the app's configuration string arrays by its class name.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;

import java.util.Arrays;

/**
 * Finds a screen's entry in the app's configuration arrays.
 */
final class ConfigHelper {

	private ConfigHelper() {
	}

	/**
	 * The position of the caller's class name in activity_000_classes, -1 when it is not there.
	 */
	static int getConfigIndex(Context context) {
		// The match uses the runtime class of the context, so the activity itself must be passed,
		// not its application context.
		return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(context.getClass().getName());
	}
}
