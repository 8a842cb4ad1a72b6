/*
 * Robolectric test of launching the app the way the home screen does. It resolves the launcher
 * intent, starts that activity, draws the decor view into a PNG file, and checks which screen came
 * up and what its title is.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app: finds the launcher activity in the manifest, starts it at a
 * phone's size, writes the screen to target/screen.png and prints what was started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	@Test
	public void startsTheLauncherActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the merged manifest, so the test follows whichever
		// activity is declared for launch.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start, post-create, resume and visible, so the window has a
		// laid-out size.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Three seconds of main-looper time let the two-second delayed ad load in MivorioActivity
		// run before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

		View screen = activity.getWindow().getDecorView();
		// The qualifiers w360dp-h640dp at xhdpi describe a screen of 720 by 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the directory the test runs in, and the target folder must exist
		// there.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + type.getName() + ": " + activity.getTitle());
		// The launcher must be the custom page, titled with its activity title string.
		assertEquals(Custompage787626.class, type);
		assertEquals(app.getString(R.string.Custompage787626_activity_title), activity.getTitle().toString());
	}
}
