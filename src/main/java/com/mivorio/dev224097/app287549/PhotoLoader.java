package com.mivorio.dev224097.app287549;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads the photos shipped as assets into image views through Glide.
 */
final class PhotoLoader {

	private final RequestManager requests;

	private PhotoLoader(RequestManager requests) {
		this.requests = requests;
	}

	static PhotoLoader create(Context context) {
		// Built on the application context, so loads are tied to the application and not to one
		// screen's lifecycle.
		return new PhotoLoader(Glide.with(context.getApplicationContext()));
	}

	void load(String assetPath, ImageView view) {
		requests.load(Uri.parse("file:///android_asset/" + assetPath)).into(view);
	}
}
