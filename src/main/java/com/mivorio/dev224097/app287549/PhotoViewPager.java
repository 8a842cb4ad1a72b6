/*
 * A plain ViewPager subclass that the photo layouts name; the two-argument constructor lets XML
 * inflate it.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screens.
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
