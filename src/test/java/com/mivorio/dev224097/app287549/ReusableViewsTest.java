/*
 * Measures AspectRatioImageView, ColumnGridLayoutManager and DetachingRecyclerView on a 500 by 800
 * dp xhdpi screen, where one dp is two pixels. The image tests build each view from an attribute
 * set, as a layout would. They give it a ShapeDrawable whose intrinsic size sets the aspect ratio,
 * and then read the size the view measures to.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h800dp-xhdpi")
public class ReusableViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A view with the attributes a layout would give it, showing a drawable of the given size. */
	private AspectRatioImageView image(String fit, String widthRatio, int drawableWidth, int drawableHeight) {
		// Only views given a width ratio also get the pager as their named ancestor.
		Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fit, fit);
		if (widthRatio != null) {
			attrs.addAttribute(R.attr.widthRatio, widthRatio).addAttribute(R.attr.parentId, "@+id/pager");
		}
		AspectRatioImageView view = new AspectRatioImageView(activity, attrs.build());
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(drawableWidth);
		drawable.setIntrinsicHeight(drawableHeight);
		view.setImageDrawable(drawable);
		return view;
	}

	private static View measure(View view, int width, int height) {
		// The width is fixed and the height is only a ceiling, so the view is free to choose its
		// height.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return view;
	}

	@Test
	public void aspectRatioImageViewFollowsTheDrawable() {
		// Fit by width with a 2:1 drawable: 300 px wide gives 300 / 2 = 150 px tall.
		assertEquals(150, measure(image("width", null, 400, 200), 300, 1000).getMeasuredHeight());

		View byHeight = image("height", null, 400, 200);
		// Here the height is exact and the width is free, so fit by height gives 100 × 2 = 200 px
		// wide.
		byHeight.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		assertEquals(200, byHeight.getMeasuredWidth());

		// At 300 px wide the square would need 300 px of height, over the 200 px ceiling, so both
		// sides settle at 200 even though the width spec was exact.
		View both = measure(image("width|height", null, 100, 100), 300, 200);
		assertEquals(200, both.getMeasuredWidth());
		assertEquals(200, both.getMeasuredHeight());
	}

	@Test
	public void aspectRatioImageViewIsCappedByItsNamedAncestor() {
		FrameLayout ancestor = new FrameLayout(activity);
		ancestor.setId(R.id.pager);
		// The ancestor is never attached or measured, so its only width is the 400 px in these
		// layout params.
		ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		FrameLayout inner = new FrameLayout(activity);
		// The inner frame sits in between, so the named ancestor has to be found above the view's
		// direct parent.
		ancestor.addView(inner);
		AspectRatioImageView view = image("width", "0.5", 400, 200);
		inner.addView(view);
		// Half of the ancestor's 400 px leaves 200 px of width for the height to follow.
		assertEquals(100, measure(view, 300, 1000).getMeasuredHeight());
	}

	@Test
	public void columnGridWaitsForTheWidthThenPicksTheClosestColumns() {
		// 500 dp at xhdpi: 1000 px wide, against an ideal grid of 300 dp = 600 px for 2 columns.
		RecyclerView list = new RecyclerView(activity);
		// 2 is the span count the grid keeps until the list has a width.
		ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
		list.setLayoutManager(grid);
		activity.setContentView(list);
		assertEquals(2, grid.getSpanCount());
		// Idling runs the layout pass that gives the list its width; 3 is the count nearest 1000
		// px over 300 px per column, which is 3.33.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, list.getWidth());
		assertEquals(3, grid.getSpanCount());

		// Attached again, it measures from the count it was given, not from the one it picked.
		ViewGroup parent = (ViewGroup) list.getParent();
		parent.removeView(list);
		parent.addView(list);
		assertEquals(3, grid.getSpanCount());
	}

	@Test
	public void detachingRecyclerViewDropsItsAdapter() {
		DetachingRecyclerView list = new DetachingRecyclerView(activity);
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				// ViewHolder is abstract, hence the empty anonymous subclass.
				return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			}

			@Override
			public int getItemCount() {
				return 1;
			}
		});
		// The adapter must survive attachment, and removing the list from its parent must clear
		// it.
		activity.setContentView(list);
		assertNotNull(list.getAdapter());
		((ViewGroup) list.getParent()).removeView(list);
		assertNull(list.getAdapter());
	}
}
