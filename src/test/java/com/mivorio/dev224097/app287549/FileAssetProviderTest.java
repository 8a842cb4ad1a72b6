/*
 * Robolectric tests of FileAssetProvider, which serves the bundled assets under its authority. A
 * query returns the asset's file name, byte size and MIME type, and opening it returns the asset's
 * bytes. A missing asset has no size column and fails to open with the app's unable_to_open_file
 * message.
 */
package com.mivorio.dev224097.app287549;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

	/**
	 * The path after the authority is the asset path under src/main/assets.
	 */
	private static final String BASE = "content://com.mivorio.dev224097.app287549.provider.FileAssetProvider/";
	private static final String PHOTO = "Gallery103701/gallery_287549_224097_103701/red.jpg";

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void queryGivesNameSizeAndType() throws Exception {
		// The expected size is read from the source tree, so the test still holds if the file is
		// replaced.
		long size = new File("src/main/assets/" + PHOTO).length();
		try (Cursor cursor = resolver.query(Uri.parse(BASE + PHOTO), null, null, null, null)) {
			cursor.moveToFirst();
			assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
		}
	}

	@Test
	public void opensThePhotoAndRefusesAMissingAsset() throws Exception {
		try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(Uri.parse(BASE + PHOTO), "r");
				InputStream in = fd.createInputStream()) {
			byte[] head = new byte[2];
			// The first two bytes of the stream must match the asset's opening bytes.
			assertEquals(2, in.read(head));
			assertEquals((byte) 0xFF, head[0]);
			assertEquals((byte) 0xD8, head[1]);
		}

		Uri missing = Uri.parse(BASE + "Gallery103701/none.jpg");
		try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
			// A missing asset still gives a cursor, but it has no SIZE column, so getColumnIndex
			// returns -1.
			assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		}
		try {
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		} catch (FileNotFoundException e) {
			// The message is the unable_to_open_file string formatted with the requested URI.
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
	}
}
