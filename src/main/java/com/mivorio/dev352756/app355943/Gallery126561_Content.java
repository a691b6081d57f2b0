/*
 * A full-screen, swipeable photo viewer. Its image files, titles and captions come from three
 * parallel string-array resources, and the images are read from an asset folder. PhotoPagerAdapter
 * builds one PhotoViewerFragment per page and keeps weak references to them, so the captions
 * toggle and the page-change callbacks can push the shared captionsVisible flag to pages that
 * already exist. Sharing sends a content URI that points into the asset path. Setting a wallpaper
 * first passes a write-storage permission check, then either streams the asset straight to
 * WallpaperManager or copies it into public Pictures, registers it with MediaStore and offers an
 * ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * toast when a wallpaper change arrives while wallpaperPending is set.
 */
package com.mivorio.dev352756.app355943;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.widget.Toast;

import com.mivorio.dev352756.app355943.ads.AdPlacement;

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

public class Gallery126561_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    private static MivorioActivity.ThemeResolver themeResolver = new MivorioActivity.ThemeResolver();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedPosition = -1;
    /**
     * Takes a single file name from the photo_files array and turns it into an asset-relative
     * path, e.g. "a.jpg" becomes "Gallery126561/gallery_355943_352756_126561/a.jpg".
     */
    private static final String PHOTO_PATH_FORMAT = "Gallery126561/gallery_355943_352756_126561/%s";
    /**
     * checkStoragePermission sets this to 2, and onRequestPermissionsResult matches the literal 2,
     * so the two values must stay equal.
     */
    private int storagePermissionRequestCode;
    /**
     * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity is constructed; it gates the options item, the context item and
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCheck.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so only wallpaper changes started by the direct stream paths raise the success
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Overwritten in onCreate from saved state before the adapter exists, so the first pages are
     * built with the restored value.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Null until onCreate fetches the shared instance; getItem hands it to every fragment.
     */
    private ImageCache imageCache = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery126561_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rereads the file array on each call and returns "" for an index outside the array or an
     * empty entry; every caller tests for "" and skips its work. For example, position 3 with
     * three entries gives "".
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photos = resources.getStringArray(R.array.Gallery126561_photo_files);
        if ((position >= 0) && (position < photos.length) && (photos[position] != ""))
            return String.format(PHOTO_PATH_FORMAT, photos[position]);

        return "";
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending field directly.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast can also arrive for wallpaper changes not started here, so the toast
            // needs the pending flag.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * instantiateItem returns the fragment the pager already holds for that position or creates
     * one through getItem. The bounds check makes calls past the last page do nothing, e.g.
     * position+1 = 5 with 5 pages.
     */
    private void updateFragment(int position, boolean captionsVisible, boolean immediate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.showCaption(captionsVisible, immediate);
        }
    }

    /**
     * The captions and wallpaper items come from the XML menu and are removed when their flags are
     * off; the share item is added in code and pinned to the action bar with its own icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem shareItem = null;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsAvailable) menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled)
        {
            // Uses R.id.share as the item id so that onOptionsItemSelected handles it in its share
            // case.
            shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            case R.id.set_as_wallpaper:
                // The wallpaper is not set here; checkStoragePermission calls setAsWallpaper at
                // once if permission is held, otherwise onRequestPermissionsResult calls it later.
                checkStoragePermission();
                return true;

            case R.id.captions:
                // The visible page gets the new state with immediate=true, and the loop below
                // gives every other live page immediate=false.
                captionsVisible = !captionsVisible;
                int currentPosition = viewPager.getCurrentItem();
                updateFragment(currentPosition, captionsVisible, true);
                // Walks the weak references by position. Pages that were never created, or whose
                // reference has been cleared or collected, are skipped; getItem gives new pages
                // the current flag when they are built.
                for (int i=0; i<pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentReferences.get(i);
                    if (reference != null) fragment = reference.get();
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if ((i != currentPosition) && (photoFragment != null))
                        photoFragment.showCaption(captionsVisible, false);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * FragmentStatePagerAdapter destroys pages that move away from the screen. The map of position
     * to weak reference lets the activity reach live pages without keeping destroyed fragments
     * alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer ,WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but leaves its key in place; the captions loop reads a cleared
            // reference as a missing page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> referenceToRemove = fragmentReferences.get(position);
            if (referenceToRemove != null)
                referenceToRemove.clear();
        }

        @Override
        public final int getCount() {
            // Page count is the number of file entries. getItem indexes the titles and captions
            // arrays at the same position, so each of them needs at least this many entries.
            return getResources().getStringArray(R.array.Gallery126561_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery126561_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery126561_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery126561_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String photoAssetPath = String.format(PHOTO_PATH_FORMAT, photoFiles[position]);
                    // Passes the current captionsVisible so that a page created after a toggle
                    // matches the other pages.
                    result = PhotoViewerFragment.newInstance(photoAssetPath, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either the fragment that already exists or a new one from
            // getItem. Any older reference for the position is cleared and replaced, so the map
            // points at the latest instance.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> referenceToRemove = fragmentReferences.get(position);

                if (referenceToRemove != null) {
                    referenceToRemove.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }


    @Override
    protected boolean isParentReachable()
    {
        return themeResolver.matchesStyle(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Scroll state changes need no handling; only the page callbacks below update captions.
        return;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, the page at position and the next one can both be on screen, so both
        // receive the caption state without animation.
        updateFragment(position, captionsVisible, false);
        updateFragment(position+1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.e = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
            result = R.style.DetailOverrides_PinnedNoImage;

        return result;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // onCreate already loads the same content placement; this loads it again into
        // contentAdLayout when the delayed load fires.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    /**
     * Returns null when sharing is off or the position has no file. Otherwise it returns a chooser
     * that wraps an ACTION_SEND whose stream is the FileAssetProvider authority followed by the
     * asset path, e.g. ".../FileAssetProvider/Gallery126561/gallery_355943_352756_126561/a.jpg".
     */
    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        boolean uriParsed = false;
        String filePath = "";
        Uri parsedFileUri = null;

        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            filePath = getPhotoPath(position);
            if (filePath != "")
            {
                String fileUriString = String.format("content://com.mivorio.dev352756.app355943.provider.FileAssetProvider/%s", filePath);
                parsedFileUri = Uri.parse(fileUriString);
                uriParsed = true;
            }
        }

        // uriParsed is true only when the intent was built and given a path, so every other case
        // collapses to null here.
        if (uriParsed)
            shareIntent.putExtra(Intent.EXTRA_STREAM, parsedFileUri);
        else
            shareIntent = null;

        if (shareIntent != null) shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));

        return shareIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: caption state and the image cache are set before the adapter is
        // attached, because attaching it can build the first pages through getItem.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery126561_activity_title);

        // A saved bundle without the key defaults to true; a fresh start uses captionsAvailable.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16 dp into pixels for the current density, e.g. 32 px at density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
            int targetPosition = -1;
            Bundle args = getIntent().getExtras();
            // A missing extra stays -1, which leaves the pager on its first page; otherwise the
            // pager jumps there without a scroll animation.
            if (args != null)
                targetPosition = args.getInt("index_position", -1);

            if (targetPosition != -1)
                viewPager.setCurrentItem(targetPosition, false);
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same "CaptionState" key and default as onCreate and onSaveInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the toggle so that onCreate and onRestoreInstanceState can restore it after
            // recreation.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Has three outcomes. If permission is held, the wallpaper is set at once. If a rationale
     * should be shown, a dialog appears and its OK button makes the request. Otherwise the request
     * is made directly. Any grant then arrives in onRequestPermissionsResult under code 2.
     */
    private void checkStoragePermission()
    {
        storagePermissionRequestCode = 2;
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Cancel, and any other button, just closes the dialog without requesting.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery126561_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                AlertDialog dlg = (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
                dlg.show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
            }
        }
        else
        {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Does nothing when wallpaper is disabled or the position has no file. Below GINGERBREAD, and
     * without attach-data support, the asset is streamed straight to WallpaperManager. Otherwise
     * the image is copied to Pictures, matched or added in MediaStore, and offered through an
     * ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.supportsAttachData())) {
                String imagePath = getPhotoPath(position);
                if (imagePath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast finds the flag
                        // and shows the success toast; the catch clears it again.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(imagePath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();
                        // analytics title lookup; the result is not used
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Intent intent = null;
                if (wallpaperEnabled) {
                    String photoAssetPath = getPhotoPath(position);
                    if (photoAssetPath != "") {
                        // wallpaperEnabled is true here, so copyToPictures names the copy
                        // "wallpaper", "wallpaper1" and so on.
                        Uri imageUri = copyToPictures(position, wallpaperEnabled);
                        File mediaFile = new File(imageUri.getPath());
                        Uri photoUri = null;
                        String filePath = mediaFile.getAbsolutePath();

                        ContentResolver contentResolver = getContentResolver();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path. A hit builds a content URI from its _ID, e.g. id 42 gives
                        // EXTERNAL_CONTENT_URI/42.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        filePath
                                }, null);
                        if ((cursor != null) && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (mediaFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);

                            photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");

                            intent.putExtra("mimeType", "image/*");

                            // The grant flags let the chosen app open the MediaStore URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // analytics title lookup; the result is not used
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException anfe) {
                                // Reached when no installed app handles ATTACH_DATA. The helper's
                                // fallback is preferred; otherwise the asset is streamed straight
                                // to WallpaperManager, as in the older-platform branch.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (photoAssetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                                inputStream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyToPictures(int position, boolean useWallpaperName) {
        Uri result = null;
        String photoAssetPath = getPhotoPath(position);
        if (photoAssetPath != "")
        {
            Uri photoAssetUri = Uri.parse(photoAssetPath);
            if (photoAssetUri != null) {
                String photoAssetName = photoAssetUri.getLastPathSegment();
                // Keeps the dot, so "a.jpg" gives ".jpg".
                String targetExtension = photoAssetName.substring(photoAssetName.lastIndexOf("."));
                String targetName = photoAssetName;

                if (useWallpaperName) {
                    targetName = "wallpaper";
                    if ((photoAssetName == null) || ("".equals(photoAssetName))) {
                        targetExtension = ".jpg";
                    }
                } else if ((photoAssetName == null) || ("".equals(photoAssetName))) {
                    targetName = "image";
                    targetExtension = ".jpg";
                }

                String picturesDirectoryName = "KALENDAR ISLAM 1439 H 2018";
                String targetDirectoryPath;
                File targetDirectory;
                // From FROYO on, the public Pictures directory comes from the platform; earlier
                // versions build "/Pictures/..." under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDirectoryPath = File.separator + picturesDirectoryName;
                    File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    targetDirectory = new File(storageDirectory, targetDirectoryPath);
                } else {
                    targetDirectoryPath = File.separator + "Pictures" + File.separator + picturesDirectoryName;
                    String baseFilePath = Environment.getExternalStorageDirectory() + targetDirectoryPath;
                    targetDirectory = new File(baseFilePath);
                }

                File targetFile = null;
                // Creates any missing parent folders before a unique name is chosen inside them.
                if (!targetDirectory.exists()) targetDirectory.mkdirs();
                String baseDirectoryPath = targetDirectory.getAbsolutePath();
                String targetFilePath = null;
                if (baseDirectoryPath != null)
                    targetFilePath = uniqueFileUri(baseDirectoryPath, targetName, targetExtension);

                if (targetFilePath != null)
                {
                    result = Uri.parse(targetFilePath);

                    if (result != null) {
                        targetFile = new File(result.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetPath);
                        copyAssetToFile(afd, targetFile);
                        // Tells the media scanner about the new file so that gallery apps and
                        // MediaStore can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1. Errors are logged and
     * rethrown. Both streams are closed in finally; closing the buffered output writes its
     * remaining bytes, so a failure there is rethrown as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            int read;
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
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
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Tries baseName+extension, then baseName1, baseName2 and so on, until a name is free. For
     * example, if "wallpaper.jpg" and "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
     */
    private static String uniqueFileUri(String path, String baseName, String extension)
    {
        String targetFileName = baseName + extension;
        File targetFile = new File(path, targetFileName);

        int count = 0;
        while (targetFile.exists())
        {
            count++;
            targetFileName = baseName + count + extension;
            targetFile = new File(path, targetFileName);
        }

        return "file://" + path + File.separator + targetFileName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result array, as when the request is cancelled, or a denial leaves the
                // wallpaper unset with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Items are told apart by group id (1 is wallpaper, 3 is share); every item id is 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        checkStoragePermission();
                    }
                    break;
                // This menu adds no group 2 item; the case only consumes the event.
                case 2:
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(position);
                        // The null check covers a position with no file, for which
                        // createShareIntent returns null.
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

}
