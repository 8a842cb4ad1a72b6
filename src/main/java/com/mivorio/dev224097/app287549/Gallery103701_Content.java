/*
 * Shows a swipeable pager of photos read from app assets, with a title and caption for each page,
 * plus share and set-as-wallpaper actions. Resource string arrays feed PhotoPagerAdapter, which
 * builds one PhotoViewerFragment per position. The shared captionState flag reaches those
 * fragments through refreshFragment and the adapter's weak-reference map. Setting a wallpaper
 * first checks the storage write permission, then copies the asset into a public pictures folder,
 * registers it with MediaStore and offers an attach-data chooser. When no chooser target or
 * fallback activity exists, or on the older-API branch, it streams the asset to WallpaperManager
 * instead. A receiver registered in onCreate and unregistered in onDestroy shows a success toast
 * only while wallpaperPending is set.
 */
package com.mivorio.dev224097.app287549;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev224097.app287549.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery103701_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * One lookup object is shared by every instance of this activity; isParentReachable asks it
	 * about the "material" key for this activity.
	 */
	private static MivorioActivity.ParentLookup parentLookup = new MivorioActivity.ParentLookup();

	// parámetros
	private boolean applyStartIndex = true;
	
	int currentPosition = -1;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It toasts only while wallpaperPending is set, and
     * clears the flag, so later wallpaper broadcasts show nothing until this activity sets a
     * wallpaper again.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver
    {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
            		if (wallpaperPending) {
            			Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
            			toast.show();
            			wallpaperPending = false;
            		}
            }
    }

	@Override
	protected boolean isParentReachable() {
		return parentLookup.isReachable(this, "material");
	}
	
	@Override
	protected int getDetailOverridesResId() {
		// Swaps an unpinned detail style for its pinned counterpart; for example,
		// DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage. Any other style
		// id from the superclass is returned unchanged.
		int result = super.getDetailOverridesResId();
		if (
			(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)) { 
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else
		if (
				(result == R.style.DetailOverrides_UnpinnedNoImage)) {
			result = R.style.DetailOverrides_PinnedNoImage;
		}
		return result;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery103701_activity_title);
	}
   
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page at position and the one after it are both partly on screen, so
		// both get the current caption state without animation. refreshFragment ignores position+1
		// when it is past the last page.
		refreshFragment(position, captionState, false);
		refreshFragment(position+1, captionState, false);
	}
	
	@Override
	public final void onPageSelected(int position) {
		// Covers a page reached without a drag, such as a jump made by setCurrentItem.
		refreshFragment(position, captionState, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	   	
	}


	/** CONFIGURACION **/
	
	private boolean captionsAvailable = true;			// P.ej. Gallery103701 + caption
	/**
	 * Fixed when the activity is constructed. It removes the wallpaper menu item, hides the
	 * context menu entry and turns setAsWallpaper into a no-op when false.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperBlocked();
	private boolean canShare = true;
	
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
 	private boolean wallpaperPending = false;
 	/**
 	 * Only a starting value; onCreate always overwrites it, either from the saved state or from
 	 * captionsAvailable.
 	 */
 	private boolean captionState = captionsAvailable;		// empezar con los pies de foto expandidos si están incluidos
	private PhotoLoader photoLoader = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery103701_activity_title);

		if (savedInstanceState != null) {
			// Falls back to true when the saved bundle lacks the key.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsAvailable;
		}
            
        // Must exist before the adapter builds any page, because getItem hands this loader to
        // every fragment.
        photoLoader = PhotoLoader.create(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; each registration must be matched there.
        registerReceiver(wallpaperReceiver, filter);
        
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        
        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 pixels.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        
        pager.setPageMargin(marginPixels);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
       
        int whichItem = -1;
        // A value of -1 means no start page was requested, and the pager stays at position 0. The
        // jump must come after setAdapter, and passing false makes it instant rather than
        // animated.
        if (applyStartIndex) {
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	whichItem = extras.getInt("index_position", -1);
	        	if (whichItem != -1) {
	        		pager.setCurrentItem(whichItem, false);
	            }
	        }
        }
        
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The same placement is loaded again from onDelayedAdLoad.
		AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

	@Override
	 public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();                       

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
	}

	/**
	 * Returns null when sharing is off or the index has no asset. Otherwise it returns a chooser
	 * that wraps an ACTION_SEND intent whose stream is a content URI built from the asset path
	 * under the app's file-asset provider.
	 */
	private Intent createShareIntent(final int photoIndex)
	{
		Intent result = null;
		
		if (canShare) {
			
	        result = new Intent(Intent.ACTION_SEND);
	        result.setType("image/jpeg");
	        
			String imageResource = getPhotoAssetPath(photoIndex);
			if (imageResource != "") {
				
				result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev224097.app287549.provider.FileAssetProvider/" + imageResource));
				
			} else {
				result = null;
			}
		}
		
		if (result != null) {
			result = Intent.createChooser(result, getString(R.string.share_using));
		}
		return result;
	}

	/**
	 * Returns "" when the index is negative, past the end of the photo array, or names an empty
	 * entry. Otherwise it prefixes the gallery asset folder; for example, an entry "a.jpg" becomes
	 * "Gallery103701/gallery_287549_224097_103701/a.jpg".
	 */
	private String getPhotoAssetPath(final int photoIndex)
	{
		String result = "";
		String[] photoUrls = getResources().getStringArray(R.array.Gallery103701_photo_files);
		if ((photoIndex >= 0) && (photoIndex < photoUrls.length) && !"".equals(photoUrls[photoIndex])) {
			result = "Gallery103701/gallery_287549_224097_103701/" + photoUrls[photoIndex];
		}
		
		return result;
	}
	
	/**
	 * instantiateItem hands back the page the adapter already holds for that position, or builds
	 * one through getItem. The bounds check keeps callers such as onPageScrolled from asking for
	 * positions outside 0..getCount()-1.
	 */
	private void refreshFragment(final int position, final boolean captionState, final boolean doAnimation) {
		PhotoViewerFragment fragment = null;
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
		}
		if (fragment != null) {
			fragment.setCaptionsVisible(captionState, doAnimation);
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu is trimmed to match the feature flags. Share is added in code and
        // always shown as an action with its own icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
        	if (!captionsAvailable) {
        		menu.removeItem(R.id.captions);
        	}
        	if (!canSetWallpaper) {
        		menu.removeItem(R.id.set_as_wallpaper);
        	}
        }
        
    	if (canShare) {
    		MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
    		if ((shareItem != null)) {
	    		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    		if (shareItem != null) {
	    			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    			shareItem.setIcon(R.drawable.ic_share_black_24dp);
	    		}
    		}
    	}
			
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
	        case R.id.set_as_wallpaper:
	            setWallpaper();
	            return true;
	            
	        case R.id.captions:
	        	// The visible page animates its captions. The other cached pages switch without
	        	// animation. Pages whose weak reference was cleared or collected yield null and
	        	// are skipped; they pick up captionState from getItem when they are rebuilt.
	        	captionState = !captionState;
	            final int currentItem = pager.getCurrentItem();
	            refreshFragment(currentItem, captionState, true);
	            for (int i = 0; i<pagerAdapter.getCount(); ++i) {
	            	Fragment cachedFragment = null;
	            	WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
	            	if (ref != null) {
	            		cachedFragment = ref.get();
	            	}
	        		PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
	        		if ((i != currentItem) && (fragment != null)) {
	        			fragment.setCaptionsVisible(captionState, false);
	        		}
	            }
	            return true;

        	case R.id.share:
        	{
	        	Intent shareIntent = createShareIntent(pager.getCurrentItem());
	        	startActivity(shareIntent);
	        	return true;
        	}

        	default:
	            return super.onOptionsItemSelected(item);
        } 
    }

    
	/**
	 * Request code for the storage permission prompt. It is always set to 2 before a request, and
	 * onRequestPermissionsResult matches the same value.
	 */
	private int storagePermissionRequest;
    
    /**
     * Goes straight to setAsWallpaper when write access is already granted. Otherwise it asks for
     * permission, first showing an explanation dialog when the system says a rationale is due. In
     * every permission path the wallpaper work continues only in onRequestPermissionsResult.
     */
    private void setWallpaper() {
    	storagePermissionRequest = 2;
		int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int selection) {
						// The same listener serves both buttons, and only OK leads to the
						// permission request.
						if (selection == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery103701_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
						}
					}
				};
				new AlertDialog.Builder(this).
					setMessage(message).
					setPositiveButton(android.R.string.ok, listener).
					setNegativeButton(android.R.string.cancel, listener).
					create().show();
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch(requestCode) {
    		case 2:
    			// An empty result array is treated the same as a denial, so the wallpaper is left
    			// unchanged.
    			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
    				// Uses the page showing when the result arrives, which may differ from the
    				// page showing when the prompt opened.
    				setAsWallpaper(pager.getCurrentItem());
    			}
    			break;
    		default:
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    			break;
    	}
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are told apart by group id, 1 for wallpaper and 3 for share. Every item id is 0,
        // so onContextItemSelected switches on the group.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) {
        	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int currentItem = pager.getCurrentItem();
        // A selection from group 2 is consumed without any action. Unknown groups go to the
        // superclass.
        if (currentItem != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) setWallpaper();
					break;
				case 2:
					break;
				case 3:
					if (canShare) {
		            	Intent shareIntent = createShareIntent(currentItem);
		            	if (shareIntent != null) startActivity(shareIntent);
					}
	            	break;
				default:
		            return super.onContextItemSelected(item);
			}
			return true;
		}
        return super.onContextItemSelected(item);
    }
    
    /**
     * Does nothing unless canSetWallpaper. On API 9 and up, or when
     * WallpaperHelper.supportsSetAs(), the photo is copied to shared storage and offered to a
     * "set as" chooser. Otherwise the asset stream goes straight to WallpaperManager.
     */
    private void setAsWallpaper(final int photoIndex) {

    	if (canSetWallpaper) {
        	// On API 9 and above this branch is always taken, so the direct WallpaperManager
        	// branch below runs only on older builds that lack set-as support.
        	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.supportsSetAs()) {
        		
        		if (canSetWallpaper) {
        			String imageResource = getPhotoAssetPath(photoIndex);
    				if (imageResource != "") {
        				// Copies the asset to shared storage and returns a file URI for the copy.
        				// The copy is what MediaStore and other apps can read.
        				Uri imageUri = prepareImageUri(photoIndex, canSetWallpaper);
        				File imageFile = new File(imageUri.getPath());
        				String imageFilePath = imageFile.getAbsolutePath();

        				// buscar la imagen en MediaStore; si no está, registrarla
        				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        						new String[] {"_id"}, "_data=? ", new String[] {imageFilePath}, null);
        				Uri contentUri;
        				// Reuses the MediaStore row whose _data column equals the copy's absolute
        				// path. Otherwise it inserts a new row, but only if the file exists, so a
        				// copy that failed and was deleted is never registered.
        				if ((cursor != null) && cursor.moveToFirst()) {
        					int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
        					contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        				} else if (imageFile.exists()) {
        					ContentValues values = new ContentValues();
        					values.put("_data", imageFilePath);
        					contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        				} else {
        					contentUri = null;
        				}
        				// The cursor is closed on every path, including when no row matched.
        				if (cursor != null) cursor.close();
                        	
                        if (contentUri != null) {
                    		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    		intent.setDataAndType(contentUri, "image/*");
                    		intent.putExtra("mimeType", "image/*");
                    		// Grants the chosen app access to the content URI, which it could not
                    		// otherwise open.
                    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Needed when the chooser starts in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            
                            try {
                            		startActivity(chooser);
                            } catch (ActivityNotFoundException exception) {
                            	// Fallback order when no activity handles the chooser: the
                            	// helper's fallback activity first, then writing the asset
                            	// straight to WallpaperManager.
                            	if (WallpaperHelper.hasFallbackActivity()) {
                            		WallpaperHelper.startFallbackActivity(this);
                            	} else {
                					try {
                			    		if (imageResource != "") {
                			    			// Set before setStream, so the
                			    			// ACTION_WALLPAPER_CHANGED broadcast that follows
                			    			// produces the success toast. An IOException resets it
                			    			// and shows a failure toast.
                			    			wallpaperPending = true;
                				    		InputStream assetStream = getResources().getAssets().open(imageResource);
                				    		WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                							myWallpaperManager.setStream(assetStream);
                							assetStream.close();
                							getActivityTitleForAnalytics();
                			    		}
                					} catch (IOException exception1) {
                						wallpaperPending = false;
                						Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                	    				toast.show();
                					} catch (NullPointerException exception1) {
                						
                					}
                            	}
    						}
                        }
                    }
                }
                
       		} else {
				try {
					String imageResource = getPhotoAssetPath(photoIndex);
		    		if (imageResource != "") {
		    			// Same direct path as the fallback above: the flag is raised first so the
		    			// receiver can confirm success.
		    			wallpaperPending = true;
			    		InputStream assetStream = getResources().getAssets().open(imageResource);
			    		WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
						myWallpaperManager.setStream(assetStream);
						assetStream.close();
						getActivityTitleForAnalytics();
		    		}
					
				} catch (IOException exception) {
					wallpaperPending = false;
					Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
    				toast.show();
					
				}
           	}
        }
    }
    
    private Uri prepareImageUri(final int photoIndex, boolean setWallpaper)
    {
		Uri result = null;
		File imageFile = null;
		String imageResource = getPhotoAssetPath(photoIndex);
		if (imageResource != "") {
			result = Uri.parse(imageResource);
			if (result != null) {
				String imageFileName = result.getLastPathSegment();
				String imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));
				if (setWallpaper) {
					if ((imageFileName == null) || "".equals(imageFileName)) {
						imageFileName = "wallpaper";
						imageFileExt = ".jpg";
					} else {
						imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));
						imageFileName = "wallpaper";
					}
				} else {
					if ((imageFileName == null) || "".equals(imageFileName)) {
						imageFileName = "image";
						imageFileExt = ".jpg";
					}
				}
				File picturesDirectory;
				// On API 8 and above this uses the public pictures directory; older builds compose
				// the same folder under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDirectory = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator+"Imagenes de Amor");
				} else {
					picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Imagenes de Amor");
				}
				if (!picturesDirectory.exists()) picturesDirectory.mkdirs();
				
				String picturesDirectoryPath = picturesDirectory.getAbsolutePath();
				String imageFilePath = null;
				if (picturesDirectoryPath != null) {
					imageFilePath = uniqueFileUrl(picturesDirectoryPath, imageFileName, imageFileExt);
				}
				if (imageFilePath != null) {
					result = Uri.parse(imageFilePath);
					if (result != null) imageFile = new File(result.getPath());
				} else {
					result = null;
				}
				
				if (imageFile != null) {
					try {
						AssetFileDescriptor asset = getResources().getAssets().openFd(imageResource);
						copyAssetToFile(asset, imageFile);
						// notificamos al sistema operativo
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(scanIntent);
					} catch (IOException exception) {
						exception.printStackTrace();
						// A partial copy is not registered or offered.
						imageFile.delete();
					}
				}
			}
		}
		
		return result;
    }
	
	private static String uniqueFileUrl(final String folderPath, final String fileName, final String ext) {
		String result = null;
		int suffix = 0;
		String testFileName = fileName + ext;
		
		File testFile = new File(folderPath, testFileName);
		while (testFile.exists()) {
			testFileName = fileName + (++suffix) + ext;
			testFile = new File(folderPath, testFileName);
		}
		
		result = "file://" + folderPath + File.separator + testFileName;
		
		return result;
	}
	
	/**
	 * Copies in 8 KB chunks until read returns -1 at the end of the asset. Closing the buffered
	 * output flushes the last chunk. Any IOException, including one raised while closing, is
	 * logged and rethrown so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(asset.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(targetFile));
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw ioex;
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException closeex) {
				closeex.printStackTrace();
				throw closeex;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
			// read.
			savedInstanceState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			// Restored with the same default of true that onCreate uses.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** Streaming Pager Adapter **/
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
	
	    /**
	     * Maps each position to the last fragment instantiated there. The references are weak so
	     * the map never holds a page in memory, and entries stay in the map with a null referent
	     * after destroyItem clears them. The captions toggle reads this map to reach off-screen
	     * pages.
	     */
	    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
	
	    public PhotoPagerAdapter(FragmentManager fragmentManager) {
	        super(fragmentManager);
	    }
	
	    @Override
	    public int getCount() {
	        // The page count comes from the photo file array. The titles and captions arrays are
	        // read at the same positions, so each must be at least as long.
	        return getResources().getStringArray(R.array.Gallery103701_photo_files).length;
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        Fragment fragment = null;
	        Resources resources = getResources();
	        if (resources != null) {
		        String[] photoUrls = resources.getStringArray(R.array.Gallery103701_photo_files);
		        String[] photoTitles = resources.getStringArray(R.array.Gallery103701_photo_titles);
		        String[] photoCaptions = resources.getStringArray(R.array.Gallery103701_photo_captions);
		        if ((photoUrls != null) && (photoTitles != null) && (photoCaptions != null)) {
			    	// Each page starts with the current captionState, so a page rebuilt after a
			    	// toggle matches the visible ones.
			    	String url = "Gallery103701/gallery_287549_224097_103701/" + photoUrls[position];
			        String title = photoTitles[position];
			        String caption = photoCaptions[position];
			        fragment = PhotoViewerFragment.newInstance(url, title, caption, captionState, photoLoader);
		        }
	        }
	        return fragment;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object); 
	        // Clears the referent but keeps the map entry, so the captions toggle sees null for
	        // this position.
	        WeakReference<Fragment> ref = fragmentRefs.get(position);
	        if (ref != null) {
	            ref.clear();
	        }
	    }      
	
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Object fragmentObject = super.instantiateItem(container, position);
	        if (fragmentObject != null) {
	            // The cast relies on getItem producing only PhotoViewerFragment pages. Each call
	            // replaces the previous reference for the position.
	            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragmentObject;
	            WeakReference<Fragment> ref = fragmentRefs.get(position);
	            if (ref != null) {
	                ref.clear();
	            }
	            fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
	        }
	        return fragmentObject; 
	    }
	}
}
