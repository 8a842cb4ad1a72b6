/*
 * Builds one photo page from its arguments bundle, which holds the asset path, the texts and
 * whether captions show. The bundle also serves as state: setCaptionsVisible writes into it, and
 * the fragment manager keeps arguments when the fragment is recreated. The PhotoLoader is a plain
 * field that newInstance hands in, and onCreateView builds a new one when it is absent.
 */
package com.mivorio.dev224097.app287549;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ASSET_PATH = "assetPath";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	/**
	 * Not part of the arguments, so a recreated fragment starts with it null.
	 */
	private PhotoLoader loader;
	private View captionLayout;

	static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible,
			PhotoLoader loader) {
		Bundle args = new Bundle();
		args.putString(ASSET_PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		fragment.loader = loader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		captionLayout = view.findViewById(R.id.captionLayout);
		// Passing false applies the saved state without a fade when the page is first drawn.
		setCaptionsVisible(args.getBoolean(CAPTIONS_VISIBLE), false);

		ImageView photo = view.findViewById(R.id.photo);
		registerForContextMenu(photo);
		// A page that the pager restores has no loader handed to it.
		if (loader == null) {
			loader = PhotoLoader.create(getActivity());
		}
		loader.load(args.getString(ASSET_PATH), photo);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that setCaptionsVisible, if called while the view is gone, only records the
		// choice.
		captionLayout = null;
	}

	/**
	 * Shows or hides the title and caption, fading when animate. Before the view exists only the
	 * state is kept.
	 */
	void setCaptionsVisible(boolean visible, boolean animate) {
		// The choice is saved before the view check, so it is kept even with no view attached.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		if (captionLayout == null) {
			return;
		}
		captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (animate) {
			// Showing fades the alpha from 0 to 1 and hiding fades it from 1 to 0, over the
			// platform's short animation time.
			AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionLayout.startAnimation(fade);
		}
	}
}
