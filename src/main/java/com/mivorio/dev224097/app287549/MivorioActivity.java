/*
 * Common lifecycle for the app's screens. onCreate applies the detail style before the theme is
 * used, lets the subclass set its content and binds the toolbar. It then schedules onDelayedAdLoad
 * on the main looper, and onDestroy cancels it. Subclasses answer the abstract questions about
 * layout, toolbar and parents. ParentLookup checks the manifest so that Up is shown only when a
 * parent screen exists.
 */
package com.mivorio.dev224097.app287549;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail overlay, binds the layout's toolbar with Up to the
 * parent screen, and asks the screen to load its ads again a short while after it is created.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	private static final long DELAYED_AD_LOAD_MILLIS = 2000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable delayedAdLoad = new Runnable() {
		@Override
		public void run() {
			onDelayedAdLoad();
		}
	};

	/**
	 * Tells whether a screen's parent can be reached with Up. Each screen class keeps one, and the
	 * answer is worked out once.
	 */
	public static class ParentLookup {

		/**
		 * Null until the first isReachable call and cached after it; a later call with another
		 * style still gets the first answer.
		 */
		private Boolean reachable;

		/**
		 * True for the "material" navigation style, which draws an Up arrow, when a class named by
		 * getParentClassNamesArray() is another activity of this app.
		 */
		public boolean isReachable(Activity activity, String style) {
			if (reachable == null) {
				reachable = false;
				if ("material".equals(style)) {
					// The cast requires the activity passed in to be a MivorioActivity.
					for (String name : ((MivorioActivity) activity).getParentClassNamesArray()) {
						// The screen's own class is skipped, so a screen that lists itself as its
						// parent does not count.
						if (!name.equals(activity.getClass().getName()) && isActivity(activity, name)) {
							reachable = true;
							break;
						}
					}
				}
			}
			return reachable;
		}

		/**
		 * An activity not declared in this app's manifest makes getActivityInfo throw
		 * NameNotFoundException, which gives false.
		 */
		static boolean isActivity(Context context, String className) {
			try {
				context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean isParentReachable();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay has to be applied before super.onCreate so that the window and views are
		// built with it.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			// The layout set by setContentView must contain a view with the id toolbar.
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
		handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback keeps onDelayedAdLoad from running on a screen that is destroyed
		// within the two seconds.
		handler.removeCallbacks(delayedAdLoad);
		super.onDestroy();
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/**
	 * Called once, a short while after onCreate; screens extend it to load their ads again.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The first parent is brought to the front and this screen closes.
			Intent intent = new Intent();
			// Up always targets the first listed parent, and REORDER_TO_FRONT brings an existing
			// instance of it forward instead of stacking a new one.
			intent.setClassName(this, getParentClassNamesArray()[0]);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
