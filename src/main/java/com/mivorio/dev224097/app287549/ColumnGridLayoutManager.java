/*
 * A grid layout manager that raises its column count above the count the caller set, choosing the
 * count whose column width is closest to an ideal width once the attached RecyclerView's width is
 * known. Attaching stores a weak reference to the RecyclerView and computes at once. If the width
 * is still zero, a one-shot global layout listener recomputes after layout. The caller's count
 * stays in the spanCount field and computed counts go only to super, so each recomputation starts
 * again from the caller's value.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	protected int spanCount;
	/**
	 * Empty while detached, and then computeSpanCount returns the base count unchanged.
	 */
	protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// Holds the count the caller set, which is where every computation starts; computed counts
		// go to super only, so that a later computation does not start from a raised count.
		this.spanCount = spanCount;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		recyclerRef = new WeakReference<RecyclerView>(view);
		int c = computeSpanCount(this.spanCount);
		super.setSpanCount(c);
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		recyclerRef = new WeakReference<RecyclerView>(null);
	}

	protected final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		@SuppressWarnings("deprecation")
		@Override
		public final void onGlobalLayout() {
			// The listener removes itself on its first call, so each zero-width attach triggers
			// exactly one recomputation.
			View view = recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			int c = computeSpanCount(ColumnGridLayoutManager.this.spanCount);
			ColumnGridLayoutManager.super.setSpanCount(c);
		}

		public LayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

	}

	protected final int computeSpanCount(int spanCount) {
		RecyclerView recyclerView = recyclerRef.get();
		if (recyclerView == null) {
			return spanCount;
		} else if (recyclerView.getWidth() == 0) {
			/**
			 * The width is not known yet, so recompute the span count
			 * once the layout has been done.
			 */
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(recyclerView));
			return spanCount;
		}
		Context context = recyclerView.getContext();
		if (NavUtils.supportsMultipleColumns(context)) {
			int w = recyclerView.getWidth();
			// Ideal width of one column: the ideal grid width split across the base count.
			int ideal = NavUtils.getIdealGridWidth(context) / spanCount;
			int bestCount = spanCount;
			int bestValue = Integer.MAX_VALUE;
			int lastValue = Integer.MAX_VALUE;
			// Tries base through base+8 columns, never fewer than the caller set, and stops once
			// the distance rises without improving. With w 1080, ideal grid width 600 and base 2,
			// ideal is 300: 2 gives 240 off, 3 gives 60, 4 gives 30, 5 gives 84, so 4 is returned.
			for (int i = 0; i < 9; i++) {
				int candidate = spanCount + i;
				int value = w / candidate;
				value = Math.abs(value - ideal);
				if (value < bestValue) {
					bestValue = value;
					bestCount = candidate;
				} else if (value > lastValue) {
					return bestCount;
				}
				lastValue = value;
			}
			return bestCount;
		}
		recyclerView.getWidth();
		return spanCount;
	}

}
