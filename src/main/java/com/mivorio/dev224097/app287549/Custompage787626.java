/*
 * An activity hosting a WebView that shows an asset page or a configured URL, sends links with
 * special schemes to other apps, and answers page geolocation requests. onCreate configures the
 * WebView and installs ChromeClient for storage quotas and geolocation prompts, and PageClient for
 * load state and URL routing. A geolocation prompt that needs a runtime permission is parked in
 * pendingGeoCallback and pendingGeoOrigin and answered later, either by the rationale dialog or by
 * onRequestPermissionsResult. The loading flag and refreshItem tie page loads to the refresh
 * action view. Pause and resume are forwarded to the WebView by reflection and also stop and start
 * cookie syncing.
 */
package com.mivorio.dev224097.app287549;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev224097.app287549.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage787626 extends MivorioActivity {

	/**
	 * Requested together under request code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	private static MivorioActivity.ParentLookup parentLookup = new MivorioActivity.ParentLookup();

	int configIndex = -1;
	private int nav = -1;

	/**
	 * When true, URLs without a special scheme that the WebView cannot show go to outside apps;
	 * when false, sms and smsto are handled too and other URLs stay in the WebView.
	 */
	private boolean launchExternal = true;
	private boolean loading = false;
	/**
	 * While false, every geolocation prompt is denied at once and the WebView's geolocation
	 * setting is left as is.
	 */
	private boolean geolocation = false;
	private boolean zoomControls = true;
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	MenuItem refreshItem;
	WebView webView;

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long currentQuota, long estimatedQuota,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each time the quota is exceeded, grants double the estimate, e.g. 5 MB estimated
			// becomes 10 MB.
			quotaUpdater.updateQuota(estimatedQuota * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocation) {
				if (ContextCompat.checkSelfPermission(Custompage787626.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Custompage787626.this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// We already have permission, just report this back to the WebView
					callback.invoke(origin, true, false);
				} else {
					// Kept until the dialog or the permission result answers; a new prompt before
					// then overwrites the pending pair.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage787626.this,
							Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage787626.this,
									Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Show the user why this permission is needed
						String text = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage787626.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog without a button denies the page's
								// request.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage787626.this)
								.setMessage(text)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener);
						builder.setOnCancelListener(onCancelListener);
						builder.create().show();
					} else {
						// Prompt the user to allow the webpage to access their current location
						ActivityCompat.requestPermissions(Custompage787626.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

	}

	private final class PageClient extends WebViewClient {

		/**
		 * The last URL routed, replayed when the page navigates to about:blank.
		 */
		String lastUrl = "";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon) {
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are consumed so the WebView loads nothing.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		/**
		 * API 24+ variant; both overloads route through handleUrl.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
			Uri uri = webResourceRequest.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Returns false if the intent cannot be started, showing the toast only when a message id
		 * is given.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			boolean launched = true;
			Intent intent = null;
			try {
				intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception e) {
				launched = false;
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return launched;
		}

		private boolean launchIntentFromUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			boolean launched = true;
			Intent intent = null;
			try {
				// Any exception from building or starting the intent shows a generic toast and
				// yields false.
				intent = DeviceCapabilities.createIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception e) {
				launched = false;
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
			}
			return launched;
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false to let it load. App
		 * links are checked first, then the known schemes, then launchExternal picks the route for
		 * everything else.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// App links are always consumed, even when opening them fails.
			if (UrlUtils.isAppLink(uri)) {
				if (!DeviceCapabilities.openAppLink(Custompage787626.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			boolean handled = false;
			if ("tel".equals(scheme)) {
				handled = true;
				launchIntent(Intent.ACTION_DIAL, IntentBuilder.buildUri(UrlUtils.getPhoneUri(uri), 5432), R.string.dialer_not_available);
			} else if (!launchExternal && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				handled = true;
				launchIntentFromUri(IntentBuilder.buildUri(uri, 5432), scheme);
			} else if ("mailto".equals(scheme)) {
				handled = true;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_email_clients_configured);
			} else if ("geo".equals(scheme)) {
				handled = true;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
			} else if ("market".equals(scheme)) {
				handled = true;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
			} else if ("vnd.youtube".equals(scheme)) {
				handled = true;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
			}
			if (handled) {
			} else if (launchExternal) {
				Uri intentUri = null;
				String intentUrl = null;
				try {
					// URLs the WebView can show load in place; others are rebuilt and handed to an
					// outside app.
					if (UrlUtils.isWebViewUrl(uri)) {
						lastUrl = url;
						return false;
					} else {
						intentUri = IntentBuilder.buildExternalUri(uri);
						intentUrl = intentUri.toString();
						try {
							DeviceCapabilities.openUrl(view.getContext(), intentUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(),
									R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT).show();
						}
						handled = true;
						lastUrl = intentUrl;
					}
				} catch (Exception e) {
					handled = false;
				}
				// The failure toast names the original URL for web URLs, the built external URI if
				// it exists, otherwise the original; either way the URL is consumed.
				if (!handled) {
					if (UrlUtils.isWebViewUrl(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UrlUtils.shortenUrl(UrlUtils.getDisplayUrl(uri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else if (intentUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(intentUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = intentUrl;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					handled = true;
				}
			} else {
				// The asset webkit directory loads normally.
				if ("file:///android_asset/webkit/".equals(url)) {
					handled = false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					// about:blank replays lastUrl: an external scheme is routed through handleUrl
					// again, anything else is loaded into the WebView.
					uri = Uri.parse(lastUrl);
					boolean isExternal = false;
					if (uri != null) {
						scheme = uri.getScheme();
						isExternal = "mivorio".equals(scheme)
								|| "tel".equals(scheme)
								|| "mailto".equals(scheme)
								|| "geo".equals(scheme)
								|| "market".equals(scheme)
								|| "vnd.youtube".equals(scheme)
								|| "sms".equals(scheme) || "smsto".equals(scheme);
					}
					if (isExternal) {
						handled = true;
						handleUrl(view, uri);
					} else {
						handled = true;
						view.loadUrl(lastUrl);
					}
				} else {
					// Every other URL loads in the WebView and becomes lastUrl.
					lastUrl = url;
					handled = false;
				}
			}
			return handled;
		}

	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage787626_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (configIndex == -1) {
			configIndex = ConfigHelper.getConfigIndex(this);
		}
		setToolbarTitle(R.string.Custompage787626_activity_title);

		// Must run before the CookieSyncManager.getInstance() calls in PageClient, onPause and
		// onResume, which throw if no instance exists.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocation) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives zoom, overview mode and wide viewport together; on-screen zoom buttons
		// stay hidden even when pinch zoom is on.
		webView.getSettings().setBuiltInZoomControls(zoomControls);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomControls);
		webView.getSettings().setLoadWithOverviewMode(zoomControls);
		webView.getSettings().setUseWideViewPort(zoomControls);

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
										long contentLength) {
				// Downloads go to an app for the MIME type, falling back to opening the URL.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					DeviceCapabilities.openUrl(webView.getContext(),
							url);
				}
			}

		});

		String start = null;
		if (getIntent() != null) {
			start = getIntent().getStringExtra("com.mivorio.dev224097.app287549.NAVIGATION_PAGE");
		}
		String startUrl = null;
		if (start != null && !start.equals("")) {
			startUrl = "file:///android_asset/Custompage787626" + start;
			if (hasParentReference(startUrl)) {
				startUrl = null;
			}
		}
		// Order of precedence: the navigation extra, then saved WebView state, then the default
		// content URL.
		if (startUrl != null) {
			webView.loadUrl(startUrl);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage787626_webview_content));
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// Granted only if at least one result came back and all were granted, so an
					// interrupted request with empty results counts as denial.
					boolean granted = grantResults.length > 0;
					if (granted) {
						for (int result : grantResults) {
							if (result != PackageManager.PERMISSION_GRANTED) {
								granted = false;
								break;
							}
						}
					}
					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Cleared so a later result cannot answer the same prompt twice.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					return;
				}
			}
		}
		// Other request codes, or code 1 with nothing pending, go to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history before leaving the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// Covers a load that started before the menu existed, when refreshItem was still null.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Looks up a public no-argument WebView method by name and ignores any lookup or call
		// failure.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private static boolean hasParentReference(String url) {
		for (String segment : Uri.parse(url).getPathSegments()) {
			// Each segment is also split on backslashes, so "a\..\b" is caught as well as "/../".
			for (String part : segment.split("\\\\")) {
				if ("..".equals(part)) {
					return true;
				}
			}
		}
		return false;
	}

	private void invokeWebViewMethod(String methodName) {
		if (webView == null) {
			return;
		}
		try {
			Method webViewMethod = WebView.class.getMethod(methodName);
			webViewMethod.invoke(webView);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Reloads the content ad into the same layout as onCreate.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentLookup.isReachable(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

}
