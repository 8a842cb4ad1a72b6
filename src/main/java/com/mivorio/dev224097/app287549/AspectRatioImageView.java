/*
 * Sizes an ImageView from its drawable's intrinsic aspect ratio, fitting the width, the height, or
 * both to the space offered by the measure specs. The available space can also be capped by an
 * ancestor found by ID, scaled by the width and height ratios. The constructor reads every
 * attribute once into final fields, and onMeasure reads only those fields and the current
 * drawable.
 */
package com.mivorio.dev224097.app287549;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

	/**
	 * Fractions of the ancestor's size that cap the available space, both 1 by default; the cap is
	 * looked up only when at least one ratio differs from 1.
	 */
	private final double widthRatio;
	private final double heightRatio;
	private final boolean useWidth;
	private final boolean useHeight;
	/**
	 * -1 means no ancestor lookup.
	 */
	private final int parentId;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// fit is a bit set: bit 1 fits to width, bit 2 fits to height, and both together scale to
		// fit inside both.
		useWidth = (ta.getInt(R.styleable.AspectRatioImageView_fit, 0) & 1) == 1;
		useHeight = (ta.getInt(R.styleable.AspectRatioImageView_fit, 0) & 2) == 2;
		parentId = ta.getResourceId(R.styleable.AspectRatioImageView_parentId, -1);
		widthRatio = ta.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
		heightRatio = ta.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		int leftAndRight = getPaddingLeft() + getPaddingRight();
		int topAndBottom = getPaddingTop() + getPaddingBottom();

		// Content space is the spec size minus padding, whatever the spec mode; it can go negative
		// when padding exceeds the spec size.
		double curWidth = MeasureSpec.getSize(widthMeasureSpec) - leftAndRight;
		double curHeight = MeasureSpec.getSize(heightMeasureSpec) - topAndBottom;

		if (parentId != -1 && (widthRatio != 1f || heightRatio != 1f)) {
			ViewParent parent = getParent();
			// Climbs through View ancestors until one has the ID; reaching a non-View parent, such
			// as the view root, means no match and no cap.
			while (parent instanceof View &&
					((View) parent).getId() != parentId) {
				parent = parent.getParent();
			}
			// If a parent view has the requested ID, we use that view's dimensions instead of this
			// view's.
			if (parent instanceof View) {
				View view = (View) parent;
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if (lp != null) {
					double pw, ph;
					// Only a positive layout width is a fixed pixel size; MATCH_PARENT and
					// WRAP_CONTENT are negative, so the ancestor's last measured width is used
					// instead. For example, lp.width 400, widthRatio 0.5 and 20 px of padding give
					// pw = 180.
					if (lp.width > 0) {
						pw = (lp.width * widthRatio) - leftAndRight;
					} else {
						pw = (view.getMeasuredWidth() * widthRatio) - leftAndRight;
					}
					if (lp.height > 0) {
						ph = (lp.height * heightRatio) - topAndBottom;
					} else {
						ph = (view.getMeasuredHeight() * heightRatio) - topAndBottom;
					}
					// The cap only ever shrinks the space, and a non-positive cap is ignored.
					if (pw > 0 && curWidth > pw) {
						curWidth = pw;
					}
					if (ph > 0 && curHeight > ph) {
						curHeight = ph;
					}
				}
			}
		}

		Drawable drawable = getDrawable();

		if (drawable != null) {
			if (useWidth && useHeight) {
				double intrinsicWidth = drawable.getIntrinsicWidth();
				double intrinsicHeight = drawable.getIntrinsicHeight();
				// Drawables without an intrinsic size fall back to plain ImageView measuring.
				if (intrinsicWidth > 0 && intrinsicHeight > 0) {
					// The smaller scale keeps the image inside both bounds: 300x300 space with a
					// 200x100 drawable gives min(1.5, 3) = 1.5, so 300x150 plus padding. Math.abs
					// stops negative space from yielding a negative size.
					double maxWidth = Math.abs(curWidth / intrinsicWidth);
					double maxHeight = Math.abs(curHeight / intrinsicHeight);
					double factor = Math.min(maxWidth, maxHeight);
					// Adding 0.5 before the int cast rounds to the nearest pixel.
					width = (int) (intrinsicWidth * factor + 0.5) + leftAndRight;
					height = (int) (intrinsicHeight * factor + 0.5) + topAndBottom;
					super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (useWidth) {
				double intrinsicWidth = drawable.getIntrinsicWidth();
				double intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicWidth > 0) {
					// Height follows width while the width spec passes through unchanged, e.g.
					// curWidth 300 with a 200x100 drawable gives 150 plus padding.
					height = (int) (0.5 + curWidth * intrinsicHeight / intrinsicWidth) + topAndBottom;
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (useHeight) {
				double intrinsicWidth = drawable.getIntrinsicWidth();
				double intrinsicHeight = drawable.getIntrinsicHeight();
				if (intrinsicHeight > 0) {
					width = (int) (0.5 + curHeight * intrinsicWidth / intrinsicHeight) + leftAndRight;
					super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
