/*
 * Compares the screen width with the ideal_grid_width dimension to decide whether a grid gets
 * columns.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;

/**
 * Screen measures for laying out grids.
 */
final class NavUtils {

	private NavUtils() {
	}

	/**
	 * Whether the screen is at least the ideal grid width, so that a grid can hold more than one
	 * column.
	 */
	static boolean supportsMultipleColumns(Context context) {
		// Both sides are in pixels: a 720-pixel-wide screen against a 600-pixel ideal width
		// supports several columns.
		return context.getResources().getDisplayMetrics().widthPixels >= getIdealGridWidth(context);
	}

	/**
	 * The width in pixels that a grid's columns are measured against.
	 */
	static int getIdealGridWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.ideal_grid_width);
	}
}
