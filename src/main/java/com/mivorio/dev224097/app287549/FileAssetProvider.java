/*
 * Serves files bundled in the app's assets through content URIs, where the URI path minus its
 * leading slash is the asset name. onCreate must run first to set the AssetManager that query and
 * both open methods use. query answers with one row of name, optional size, MIME type and _data,
 * while the open methods return the asset's descriptor and turn read failures into
 * FileNotFoundException with a localized message. Every URI is typed as image/jpeg, and insert,
 * update and delete change nothing.
 */
package com.mivorio.dev224097.app287549;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	/**
	 * Set once in onCreate and shared by query, openAssetFile and openTypedAssetFile.
	 */
	private AssetManager assetManager;

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For example, the path "/photos/a.jpg" gives the asset name "photos/a.jpg".
		String fileName = uri.getPath().substring(1);
		long fileLength;
		try {
			if (fileName != null) {
				// The descriptor is opened only to read its length and is closed straight away;
				// openFd throws for assets stored compressed, which leaves the length at 0.
				AssetFileDescriptor fd = assetManager.openFd(fileName);
				if (fd != null) {
					fileLength = fd.getLength();
					try {
						fd.close();
					}
					catch (IOException e) {
						// Can't do anything about it.
					}
				}
				else {
					fileLength = 0;
				}
			}
			else {
				fileLength = 0;
			}
		}
		catch (IOException e) {
			fileLength = 0;
		}
		String[] columnNames;
		// A length of 0 covers both an empty asset and any failure to open it, and then the size
		// column is left out rather than reported as zero.
		if (fileLength == 0) {
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					"mime_type",
					"_data"
			};
		}
		else {
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					"mime_type",
					"_data"
			};
		}
				MatrixCursor c = new MatrixCursor(columnNames);
		// The row's values must line up with the column set chosen above, so the same test picks
		// both.
		if (fileLength == 0) {
			c.addRow(new Object[] {
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}
		else {
			c.addRow(new Object[] {
					uri.getLastPathSegment(),
					fileLength,
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return null;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
		else {
			try {
				// The caller receives the open descriptor and is responsible for closing it.
				return assetManager.openFd(fileName);
			}
			catch (IOException e) {
				throw new FileNotFoundException(unableToOpenMessage(uri));
			}
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
		else {
			try {
				// mimeTypeFilter and opts are ignored, so this gives the same result as
				// openAssetFile.
				return assetManager.openFd(fileName);
			}
			catch (IOException e) {
				throw new FileNotFoundException(unableToOpenMessage(uri));
			}
		}
	}

	private static String unableToOpenMessage(Uri uri) {
		// Uses the application singleton rather than getContext(), and formats the URI into the
		// message.
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

}
