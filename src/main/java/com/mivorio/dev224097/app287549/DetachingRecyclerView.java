/*
 * A RecyclerView that releases its adapter when the view leaves its window, so a detached list
 * keeps no adapter and no item views attached.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	public DetachingRecyclerView(Context context, AttributeSet attributes, int defaultStyle) {
		super(context, attributes, defaultStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true also removes and recycles the current item views, and clearing the adapter
		// unregisters this view's observer from it.
		swapAdapter(null, true);
	}

}
