/*
 * Parameterized Robolectric tests that run once for each gallery screen. Each row names the
 * activity class, its asset folder, and the file, title and caption of the photo at index 1. Every
 * test opens the gallery at that photo and drives it through menus, the context menu, permission
 * results and broadcasts, reading the current page's view and the intents started. Glide is reset
 * before each test. A path-taking MediaStore provider is registered wherever the test checks the
 * saved wallpaper copy.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The {0} name labels each run with its gallery class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> galleries() {
		// Each row's photo is the second in its gallery, which matches index_position 1 in open().
		return Arrays.asList(new Object[][] {
				{ Gallery103701_Content.class, "Gallery103701/gallery_287549_224097_103701/", "green.jpg", "Green", "A green photo." },
				{ Gallery64989_Content.class, "Gallery64989/gallery_287549_224097_64989/", "purple.jpg", "Purple", "A purple photo." },
		});
	}

	private final Class<? extends MivorioActivity> gallery;
	private final String folder;
	private final String file;
	private final String title;
	private final String caption;

	public GalleryTest(Class<? extends MivorioActivity> gallery, String folder, String file, String title, String caption) {
		this.gallery = gallery;
		this.folder = folder;
		this.file = file;
		this.title = title;
		this.caption = caption;
	}

	/**
	 * The MediaStore of a device before Android 10, which took a file's path on insert; Robolectric's
	 * own refuses "_data", as Android 10 and later do.
	 */
	public static final class PathMediaStore extends ContentProvider {
		/**
		 * The values of the last insert, kept so the test can read the _data path that the app
		 * wrote.
		 */
		ContentValues inserted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			// Every insert returns id 1 under the given URI, so the expected data ends in
			// images/media/1.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the gallery as a link from the custom page would, at the second photo. */
	private ActivityController<? extends MivorioActivity> open() {
		// index_position picks the starting page; 1 is the second photo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), gallery).putExtra("index_position", 1);
		ActivityController<? extends MivorioActivity> controller = Robolectric.buildActivity(gallery, intent).setup();
		// Idling runs the pager's fragment work and anything else posted before the test reads the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Glide outlives each test's application and main looper, so a load that an earlier test left
	 * running would never report here: each test starts with a fresh Glide.
	 */
	@Before
	public void freshGlide() throws Exception {
		// Tearing down Glide's singleton makes the next Glide.with build a new one on this test's
		// application.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// The retriever keeps its application-wide request manager in its own field, so that is
		// cleared too; otherwise the old manager would be reused.
		Field requests = RequestManagerRetriever.class.getDeclaredField("applicationManager");
		requests.setAccessible(true);
		requests.set(RequestManagerRetriever.get(), null);
	}

	private static View currentPage(MivorioActivity activity) {
		ViewPager pager = activity.findViewById(R.id.pager);
		// instantiateItem for the current position returns the fragment already added there, and
		// its view is the visible page.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/**
	 * Checks that a chooser was started and that the intent it wraps has the given action, then
	 * returns that intent.
	 */
	private static Intent chosen(Intent chooser, String action) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, target.getAction());
		return target;
	}

	@Test
	public void opensAtIndexWithTitleCaptionAndPhoto() throws Exception {
		MivorioActivity activity = open().get();
		View page = currentPage(activity);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
		ImageView photo = page.findViewById(R.id.photo);
		// Glide decodes off the main thread, so the loop waits up to 250 rounds of 20 ms, five
		// seconds in all, idling the looper each round so the result is delivered.
		for (int i = 0; i < 250 && photo.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(photo.getDrawable());
	}

	@Test
	public void captionsToggleAndSurviveRecreation() {
		ActivityController<? extends MivorioActivity> controller = open();
		// One click on captions hides the current page's caption layout.
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		assertEquals(View.GONE, currentPage(controller.get()).findViewById(R.id.captionLayout).getVisibility());

		// The hidden state has to survive recreate, and a further click has to show the captions
		// again.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, currentPage(controller.get()).findViewById(R.id.captionLayout).getVisibility());
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		assertEquals(View.VISIBLE, currentPage(controller.get()).findViewById(R.id.captionLayout).getVisibility());
	}

	@Test
	public void sharesTheCurrentPhotoThroughTheProvider() {
		MivorioActivity activity = open().get();
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent send = chosen(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND);
		// The share intent carries the photo as a FileAssetProvider content URI built from the
		// gallery folder and file name.
		assertEquals(Uri.parse("content://com.mivorio.dev224097.app287549.provider.FileAssetProvider/" + folder + file),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void setAsWallpaperAsksForStorageThenOffersTheCopy() {
		MivorioActivity activity = open().get();
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Setting the wallpaper first asks for write storage with request code 2, and the intent
		// started right after the request is not a chooser.
		assertEquals(2, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		PathMediaStore media = new PathMediaStore();
		// Registers the path-taking provider under the MediaStore authority, so the insert
		// succeeds and its values can be read.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission is granted both in the shadow and in the result, which lets the activity
		// copy the photo and insert it.
		activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent attach = chosen(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
		assertEquals("image/*", attach.getType());
		assertEquals("content://media/external/images/media/1", attach.getData().toString());
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Imagenes de Amor/wallpaper.jpg");
		// The copy goes to Imagenes de Amor/wallpaper.jpg in the public Pictures folder, and its
		// absolute path is what the app inserts as _data.
		assertEquals(copy.getAbsolutePath(), media.inserted.getAsString("_data"));
		// A nonzero length shows that the photo's bytes were written.
		assertTrue(copy.length() > 0);
	}

	@Test
	public void contextMenuOffersWallpaperAndShare() {
		MivorioActivity activity = open().get();
		// A long press on the photo opens the context menu, which appears as an AlertDialog list.
		assertTrue(currentPage(activity).findViewById(R.id.photo).performLongClick());
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		// Two items: wallpaper first, then share.
		assertEquals(2, items.getCount());
		assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getItem(0).toString());

		// Picking the second item goes through onContextItemSelected and starts the share chooser.
		assertTrue(activity.onContextItemSelected((MenuItem) items.getItem(1)));
		chosen(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND);
	}

	@Test
	public void wallpaperChangeToastsOnlyAfterSettingItHere() {
		MivorioActivity activity = open().get();
		// A wallpaper change that this screen did not cause shows no toast.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// With no app for "set as" and no wallpaper picker, the photo is set directly.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PathMediaStore());
		// Storage is already granted, so the click goes straight to setting the wallpaper with no
		// permission request.
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Two change broadcasts after one set still give one toast: only the first change after
		// setting the wallpaper here is announced.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockedWallpaperLeavesOnlyShare() {
		// Setting is disallowed before the screen opens, so isWallpaperBlocked is already true
		// when the menu is built.
		shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
		MivorioActivity activity = open().get();
		// The toolbar menu then has no set-as-wallpaper item, and the context menu keeps only
		// share.
		assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
		assertTrue(currentPage(activity).findViewById(R.id.photo).performLongClick());
		assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}
}
