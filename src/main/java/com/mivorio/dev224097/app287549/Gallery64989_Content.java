/*
 * Shows the gallery's photos in a swipeable pager, one page per entry of the photo file array, and
 * lets the user toggle captions, share a photo or set it as wallpaper. The pager adapter builds
 * each page from the matching file, title and caption entries and keeps weak references to live
 * fragments, so the page callbacks and the captions menu item can push the shared captionsVisible
 * flag into them. Sharing wraps a content URI for the photo's asset path in a chooser. Setting a
 * wallpaper first checks the external storage write permission. It then copies the asset into
 * public picture storage, looks up or creates its media provider record and offers an attach-data
 * chooser, with direct WallpaperManager writes as a fallback. captionsVisible is kept across
 * recreation through the saved instance state.
 */
package com.mivorio.dev224097.app287549;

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
import android.view.MenuInflater;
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

public class Gallery64989_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one lookup object is shared by every instance of this activity; isParentReachable
     * asks it about the "material" parent.
     */
    private static MivorioActivity.ParentLookup parentLookup = new MivorioActivity.ParentLookup();

    @Override
    protected boolean isParentReachable() {
        return parentLookup.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned versions; any other style the
        // superclass picks is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }
	
    /**
     * Reacts to every system wallpaper-changed broadcast, but only shows the success toast while
     * wallpaperPending is set. The flag is then cleared, so later changes made elsewhere stay
     * silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery64989_activity_title);
    } 

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the starting intent.
     */
    private boolean openAtIntentIndex = true;
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu item, the wallpaper
     * context item and applyWallpaper.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperBlocked();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a wallpaper stream is written, and cleared by the receiver or on a write
     * failure.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value; onCreate and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Handed to every PhotoViewerFragment that getItem creates.
     */
    private PhotoLoader imageLoader = null;

    private static final String CAPTION_STATE_KEY = "CaptionState";

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery64989_activity_title);

        
        if (null != savedInstanceState)
        {
            // A bundle without the key falls back to visible captions.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        else
        {
            captionsVisible = captionsEnabled;
        }
        
        // Created before the adapter is attached, because attaching can already make getItem build
        // fragments that need the loader.
        imageLoader = PhotoLoader.create(this);

        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperChangeFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = this.findViewById(R.id.pager);
       
        int dimensionInDp = 16;
        // Converts 16 dp to pixels for the gap between pages; on a density of 2.0 that is 32 px,
        // and the cast drops any fraction.
        int dimensionInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());        
        viewPager.setPageMargin(dimensionInPixels);
        viewPager.setAdapter(pagerAdapter);
        // Routes page selection and scrolling to the three callbacks below.
        viewPager.setOnPageChangeListener(this);
        if (openAtIntentIndex) {
            // If we have an index id in the intent, open it to that index
            Bundle data = getIntent().getExtras();
            int index = -1;
            if (null != data) {
                // A missing extra keeps -1, which leaves the pager on its first page.
                index = data.getInt("index_position", -1);
            }
            if (-1 != index) {
                // False jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);
        // Loads the content ad into its layout; onDelayedAdLoad repeats this same call.
        AdLoader.loadAd(this, contentLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout contentLayout = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentLayout, AdPlacement.CONTENT);
    }

    /**
     * Returns null when sharing is off or the position has no asset path. Otherwise it returns a
     * chooser around an image/jpeg ACTION_SEND whose stream is the provider authority followed by
     * the asset path. For example, "a.jpg" gives
     * ".../provider.FileAssetProvider/Gallery64989/gallery_287549_224097_64989/a.jpg". The context
     * menu caller checks for null before starting it.
     */
    private Intent createShareIntent(int position)
    {
        // Share the photo through the asset content provider
        Intent shareIntent = null;
        
        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String path = getPhotoAssetPath(position);

            if (path != "")
            {
                Uri origUri = Uri.parse("content://com.mivorio.dev224097.app287549.provider.FileAssetProvider/" + path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, origUri);            
            }
            else
            {
                shareIntent = null;
            }
        }

        if (shareIntent != null)
        {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Returns the asset-relative path for position, or "" when position is outside the file array or
     * its entry is empty.
     * For example, the entry "a.jpg" gives "Gallery64989/gallery_287549_224097_64989/a.jpg".
     */
    private String getPhotoAssetPath(int position)
    {
        // Read from resources on each call, so it always matches the adapter's page count.
        String[] imageFilenames = getResources().getStringArray(R.array.Gallery64989_photo_files);

        String path = "";
        if (position >= 0 && position < imageFilenames.length)
        {
            if (!"".equals(imageFilenames[position]))
            {
                path = "Gallery64989/gallery_287549_224097_64989/" + imageFilenames[position];
            }
        }

        return path;
    }

    /**
     * The adapter's instantiateItem returns the fragment already held for a position, or builds
     * one through getItem, and also refreshes the weak-reference cache. Positions outside 0 to
     * count-1 are ignored.
     */
    private void updatePhotoFragment(int position, boolean captionsVisible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);

            if (null != fragment)
            {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Reapplies the current flag to the newly selected page without animation.
        updatePhotoFragment(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // Keep the caption state of the current and the next page in sync while scrolling
        updatePhotoFragment(position, captionsVisible, false);
        // On the last page, position + 1 equals the count and is rejected by the bounds check. For
        // example, with 10 photos, page 9 asks for page 10, which is skipped.
        updatePhotoFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // The full menu is inflated first, and optional items are removed afterwards.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (null != menu)
        {
            if (!captionsEnabled)
            {
                // captionsEnabled and shareEnabled both start true and are never reassigned in
                // this class, so these removals depend only on wallpaperSupported unless that
                // changes.
                menu.removeItem(R.id.captions);
            }
            
            if (!wallpaperSupported)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Added in code with the R.id.share id, which onOptionsItemSelected handles.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.captions:
                // Toggles the shared flag that getItem also passes to fragments created later.
                captionsVisible = !captionsVisible;
                
                // Update the currently selected item
                final int currentItem = viewPager.getCurrentItem();
                // Only the visible page animates its caption change.
                updatePhotoFragment(currentItem, captionsVisible, true);

                // Update all other items
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    // Keys are page positions. A position never instantiated yields null, and a
                    // destroyed or collected fragment yields a null referent, so both are skipped.
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    PhotoViewerFragment fragment = null != reference ? (PhotoViewerFragment) reference.get() : null;
                    
                    if (i != currentItem && null != fragment)
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                
                return true;
            case R.id.share:                
                // Shares the page currently shown.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:                
                setAsWallpaper();                
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set to 2 by setAsWallpaper, matching case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    /**
     * With the permission already granted, the current page is applied at once. Otherwise, either
     * a rationale dialog or a direct request leads to onRequestPermissionsResult, which applies
     * the page only if the permission was granted.
     */
    private void setAsWallpaper()
    {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                final String explanation = getString(R.string.file_save_permission_request);
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel reaches this listener too, but only OK asks for the permission,
                        // so cancelling sets no wallpaper.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery64989_Content.this,
                                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(explanation)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();
            }
            else
            {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
            }
        }
        else
        {
            // Permission has already been granted

            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // An empty result array means the request was cancelled and nothing is applied.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Permission was granted

                    applyWallpaper(viewPager.getCurrentItem());
                }
            }
            break;
            default:
                // Request codes not used here go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        // Items are told apart by group id (1 for wallpaper, 3 for share), since every item id is
        // 0.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();

        // Both actions act on the page currently shown.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // Wallpaper
                if (wallpaperSupported) {
                    setAsWallpaper();
                }

                return true;
            // Group 2 is consumed without any action.
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Uses one of two routes. The first runs only below Gingerbread when WallpaperHelper reports
     * no "set as" support, and writes the asset stream straight to the WallpaperManager. The
     * second copies the asset to public storage, gets its media provider URI and asks other apps
     * to set it through ACTION_ATTACH_DATA.
     */
    private void applyWallpaper(int position)
    {
        if (wallpaperSupported)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAs())
            {
                final String path = getPhotoAssetPath(position);

                if (path != "")
                {
                    try
                    {
                        // Set before writing so the resulting wallpaper-changed broadcast shows
                        // the success toast; the catch clears it again.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(path);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        wpManager.setStream(is);
                        is.close();

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Wallpaper failed
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
            else
            {
                if (wallpaperSupported)
                {
                    final String path = getPhotoAssetPath(position);

                    if (path != "")
                    {
                        Uri targetUri = getSharedImageUri(position, true);
                        
                        // Check if we already have a media provider record for this item            
                        File sharedFile = new File(targetUri.getPath());
                        // This absolute path is the value matched against the media provider's
                        // DATA column.
                        final String absoluteFilePath = sharedFile.getAbsolutePath();
           
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { absoluteFilePath }, null);
                        
                        // An existing record becomes a content URI by appending its id; id 42
                        // gives EXTERNAL_CONTENT_URI followed by "/42".
                        if (null != cursor && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            targetUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));             
                        }
                        else if (sharedFile.exists())
                        {
                            // No media provider record for this item yet, so insert one for the copied file
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, absoluteFilePath);
                            
                            // Registers the copied file with only its DATA path; insert may return
                            // null, which skips the chooser.
                            targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);            
                        }
                        else
                        {
                            // No record and no file (a failed copy deletes it) means nothing can
                            // be offered.
                            targetUri = null;
                        }

                        if (cursor != null)
                        {
                            cursor.close();
                        }

                        // The 'set as' intent needs a media provider record
                        if (targetUri != null)
                        {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(targetUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // Lets the app the user picks read, and write, the media record.
                            attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(attachIntent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK is set on the chooser itself.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                      

                            getActivityTitleForAnalytics();

                            try
                            {
                                // Throws ActivityNotFoundException when no installed app handles
                                // the attach intent.
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // Nothing handles 'set as': try the fallback activity, else set the wallpaper directly
                                
                                if (WallpaperHelper.hasFallbackActivity())
                                {
                                    // WallpaperHelper supplies a fallback screen when one exists;
                                    // only without one is the stream written directly.
                                    WallpaperHelper.startFallbackActivity(this);
                                }
                                else
                                {
                                    try
                                    {
                                        if (path != "")
                                        {

                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(path);
                                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                            wpManager.setStream(is);
                                            is.close();

                                            getActivityTitleForAnalytics();
                                        }
                                    }
                                    catch (IOException e1)
                                    {
                                        // Wallpaper failed
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    catch (NullPointerException e2) {

                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }

    private Uri getSharedImageUri(int position, boolean forWallpaper)
    {
        Uri resultUri = null;
        File sharedFile = null;

        String path = getPhotoAssetPath(position);

        if (path != "")
        {
            // The relative asset path parses as a path-only URI, so its last segment is the bare
            // file name, such as "a.jpg".
            Uri uri = Uri.parse(path);
            String filename = "image";
            String extension = ".jpg";

            if (uri != null)
            {
                String proposedFilename = uri.getLastPathSegment();
                // Takes the text from the last dot onward, so "a.jpg" gives ".jpg".
                extension = proposedFilename.substring(proposedFilename.lastIndexOf("."));
                
                if (forWallpaper)
                {
                    // Wallpapers always use the 'wallpaper' prefix; without a valid filename
                    // the '.jpg' file suffix is used
                    filename = "wallpaper";

                    if (proposedFilename == null || "".equals(proposedFilename))
                    {
                        extension = ".jpg";
                    }
                }
                else
                {
                    // Use the filename fetched from the URI if it is valid, else the 'image' prefix
                    // and '.jpg' file suffix
                    if (proposedFilename != null && !"".equals(proposedFilename))
                    {
                        filename = proposedFilename;
                    }
                    else
                    {
                        extension = ".jpg";
                    }
                }
                    
                File directory = null;
                // From Froyo on, the public Pictures directory comes from the platform; before
                // that it is built by hand under the external storage root. Both use the same
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Imagenes de Amor");
                }
                else
                {
                    directory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Imagenes de Amor");
                }

                if (!directory.exists())
                {
                    // Also creates any missing parent folders.
                    directory.mkdirs();
                }
            
                String sharedFilePath = directory.getAbsolutePath();

                if (sharedFilePath != null)
                {
                    sharedFilePath = uniqueFilePath(sharedFilePath, filename, extension);
                }
            
                if (sharedFilePath != null)
                {
                    resultUri = Uri.parse(sharedFilePath);

                    if (resultUri != null)
                    {
                        sharedFile = new File(resultUri.getPath());
                    }
                }
            
                if (null != sharedFile)
                {
                    // Create the target file as a copy of the file in the assets folder
                    try
                    {
                        // openFd only works for assets stored uncompressed; a compressed asset
                        // throws FileNotFoundException, which lands in the catch below.
                        copyAsset(getResources().getAssets().openFd(path), sharedFile);
                    
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        // The scan broadcast lets the media provider and gallery apps pick up the
                        // new file.
                        sendBroadcast(scanFileIntent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is not registered or offered.
                        sharedFile.delete();
                    }
                }
            }
        }
        
        return resultUri;
    }
    
    private static String uniqueFilePath(String directoryPath, String filename, String extension)
    {
        String filepath = filename + extension;
        File file = new File(directoryPath, filepath);
        int suffix = 0;
            
        while (file.exists())
        {
            suffix += 1;
            filepath = filename + suffix + extension;
            file = new File(directoryPath, filepath);
        }
            
        return "file://" + directoryPath + File.separator + filepath;
    }
    
    /**
     * Copies the asset byte for byte in 8 KB chunks. Any IOException is logged and rethrown, so
     * getSharedImageUri can delete the partial file. Closing the buffered output flushes its last
     * bytes, so a failure there is also rethrown.
     */
    private static void copyAsset(AssetFileDescriptor assetFile, File destination) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
            final byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(assetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            // read returns -1 at the end of the asset and may fill less than the whole buffer,
            // hence the len argument to write.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * Builds one PhotoViewerFragment per photo. It also records each fragment it instantiates in a
     * position-keyed weak-reference map, which the captions menu item walks.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Weak references keep the cache from holding fragments alive after the state adapter has
         * dropped them.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap();
        
        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final int getCount()
        {
            Resources resources = getResources();
            // Read on every call, so the count always equals the file array's length.
            return resources.getStringArray(R.array.Gallery64989_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Fragment fragment = null;

            Resources resources = getResources();

            if (null != resources)
            {
                String[] imageFilenames = resources.getStringArray(R.array.Gallery64989_photo_files);
                String[] imageTitles = resources.getStringArray(R.array.Gallery64989_photo_titles);
                String[] imageCaptions = resources.getStringArray(R.array.Gallery64989_photo_captions);
    
                // The title and caption arrays are indexed with the same position, so they need an
                // entry for every file.
                if (null != imageFilenames && null != imageTitles && null != imageCaptions)
                {
                    // The fragment takes the flag's value at creation; later toggles reach it
                    // through setCaptionsVisible.
                    fragment = PhotoViewerFragment.newInstance("Gallery64989/gallery_287549_224097_64989/" + imageFilenames[position],
                            imageTitles[position], imageCaptions[position], captionsVisible, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup view, int position, Object object)
        {
            super.destroyItem(view, position, object);
            
            // The map entry stays but its referent is cleared, so the caption loop sees null for
            // destroyed pages.
            WeakReference<Fragment> reference = fragments.get(position);
            
            if (null != reference)
            {
                reference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup view, int position)
        {
            // The superclass returns either the fragment it already holds for the position or a
            // new one from getItem.
            Object result = super.instantiateItem(view, position);
            
            if (result != null)
            {
                // Cache a weak reference to the instantiated fragment
                final PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                WeakReference<Fragment> reference = fragments.get(position);
                
                if (null != reference)
                {
                    // Clears any older reference for this position before the newer fragment
                    // replaces it.
                    reference.clear();
                }
                
                fragments.put(position, new WeakReference(fragment));
            }
            
            return result;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (null != outState)
        {
            // Read back by onCreate and onRestoreInstanceState under the same key.
            outState.putBoolean(CAPTION_STATE_KEY, captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (null != savedInstanceState)
        {
            // Same default as onCreate: visible when the key is absent.
            captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

   
}
