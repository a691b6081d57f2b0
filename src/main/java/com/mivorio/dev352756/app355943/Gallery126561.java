/*
 * Shows the bundled gallery photos as a thumbnail grid, opens a detail screen on tap and offers
 * wallpaper and share actions from a long-press menu. PhotoAdapter and its ThumbnailHolder fill
 * the grid from one string array, while photoPath maps the same adapter position into a second
 * array to find the full asset, so both arrays must list the photos in the same order. For the
 * wallpaper action, the chosen position waits in pendingPosition until the storage permission
 * answer arrives. setWallpaper then copies the asset into Pictures, registers the copy with the
 * media store and starts an attach chooser, or falls back to WallpaperManager. wallpaperPending
 * links that direct path to WallpaperReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.mivorio.dev352756.app355943;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery126561 extends MivorioActivity implements ItemClickListener {

    /**
     * Static, so it applies to every instance; it gates the share menu entry and, together with
     * wallpaperEnabled, whether cells register a context menu at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads; setWallpaper, the context menu handler and the holders
     * all check it.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperDisabled();
    PhotoAdapter adapter;
    /**
     * Set to 2 before a permission request so that onRequestPermissionsResult routes the answer to
     * its case 2.
     */
    int permissionRequestCode;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * -1 means not yet resolved; onCreate fills it once per instance.
     */
    int themeColor = -1;
    private int pendingIndex = -1;
    /**
     * True from just before a direct WallpaperManager call until the change broadcast arrives or
     * the call fails; WallpaperReceiver shows its toast only while it is set.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Photo position waiting for the storage permission answer, set in onContextItemSelected and
     * read in onRequestPermissionsResult.
     */
    private int pendingPosition;

    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate from the display width.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;
    // Layout styles of the photo index
    private int layoutMode = 1;
    private static final int LAYOUT_MODE_LIST = 0;
    private static final int LAYOUT_MODE_GRID = 1;

    /**
     * Starts the detail activity for the tapped position, passed as the index_position extra. The
     * class is looked up by name, so a build without it does nothing on tap. CLEAR_TOP clears any
     * activities above an existing instance of the detail screen.
     */
    @Override
    public final void openDetail(int index) {
        // Ignore a missing detail activity class
        try {
            Class<?> detailClass = Class.forName("com.mivorio.dev352756.app355943.Gallery126561_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    /**
     * Copies the asset file into the Pictures directory and scans the new file so that it appears in the media library.
     *
     * @param photoIndex The index of the photo in the photo files array
     * @param wallpaper Whether the copy is named as a wallpaper
     * @return The file URI if successful, or null if failed
     */
    private Uri copyAssetToPictures(int photoIndex, boolean wallpaper) {
        // 1. Copy file asset to Pictures directory
        // 2. Scan the file so that it appears in the media library
        // 3. return the file URI or null

        Uri fileUri = null;
        // A relative asset path such as Gallery126561/gallery_355943_352756_126561/beach.jpg, from
        // which the file name and extension are taken.
        String fileIdentifier = photoPath(photoIndex);

        if (fileIdentifier != "")
        {
            fileUri = Uri.parse(fileIdentifier);
            if (fileUri != null) {
                String originalName = fileUri.getLastPathSegment();
                String extPart = originalName.substring(originalName.lastIndexOf("."));
                // A wallpaper copy keeps only the extension, so beach.png is saved as
                // wallpaper.png; other copies keep the asset's own name.
                if (wallpaper) {
                    if (originalName == null || "".equals(originalName)) {
                        originalName = "wallpaper";
                        extPart = ".jpg";
                    } else {
                        extPart = originalName.substring(originalName.lastIndexOf("."));
                        originalName = "wallpaper";
                    }
                } else {
                    if (originalName == null || "".equals(originalName)) {
                        originalName = "image";
                        extPart = ".jpg";
                    }
                }

                File path = null;
                // From Froyo on, the public Pictures directory is requested; older releases build
                // the same path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Need Pictures directory
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "KALENDAR ISLAM 1439 H 2018");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "KALENDAR ISLAM 1439 H 2018");
                }

                // mkdirs also creates any missing parents. If it fails, opening the output file in
                // copyStream throws and the catch below handles it.
                if (!path.exists()) {
                    path.mkdirs();
                }

                String absolutePath = path.getAbsolutePath();
                if (absolutePath != null) {
                    // Picks the first free name, for example wallpaper1.png when wallpaper.png
                    // already exists.
                    absolutePath = uniqueFileUri(absolutePath, originalName, extPart);
                }
                if (absolutePath != null) {
                    Uri newFileUri = Uri.parse(absolutePath);
                    File newFile = null;

                    if (newFileUri != null) {
                        newFile = new File(newFileUri.getPath());
                    }

                    if (newFile != null) {
                        try {
                            // openFd needs the asset stored uncompressed; on failure the partial
                            // file is removed, the user is told, and the new URI is still returned.
                            copyStream(getResources().getAssets().openFd(fileIdentifier), newFile);
                            // Scan the new file to show it in the media library
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            newFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }

                    fileUri = newFileUri;
                } else {
                    fileUri = null;
                }
            } else {
                fileUri = null;
            }
        }

        return fileUri;
    }

    /**
     * Given a directory and a base file name, creates an incremental filename using the original name followed by a number if the file already
     * exists.
     *
     * @param directory The directory of the file
     * @param originalName The base file name
     * @param extPart The file extension, including the dot
     * @return The URI of the unique filename
     */
    private static String uniqueFileUri(String directory, String originalName, String extPart) {
        String currentFileName = originalName + extPart;
        File currentFile = new File(directory, currentFileName);
        int number = 0;

        while (currentFile.exists()) {
            number++;
            currentFileName = originalName + number + extPart;
            currentFile = new File(directory, currentFileName);
        }

        // The scheme prefix is what lets callers parse the result with Uri.parse and recover the
        // path with getPath.
        return "file://" + directory + File.separator + currentFileName;
    }

    /**
     * Copies the data from the file source to the destination file. If the destination does not exist, it is created.
     *
     * @param fd The source of the data
     * @param destFile The destination file
     * @throws IOException Thrown if an error occurs creating the destination file or reading or writing the data
     */
    private static void copyStream(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Data is copied in 8192-byte chunks until read returns -1 at end of stream, and only
            // the bytes actually read are written.
            byte[] buffer = new byte[8192];
            int size;

            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            while ((size = is.read(buffer)) != -1) {
                os.write(buffer, 0, size);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Rethrown so that copyAssetToPictures can delete the partial file and show its
            // failure toast.
            throw ex;
        } finally {
            // The input is closed before the output. Closing the buffered output also flushes it,
            // so a failure here is rethrown as a failed copy.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private String photoPath(int photoIndex) {
        // photoIndex is an adapter position and must lie within this array's bounds, otherwise the
        // lookup throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery126561_photo_files);

        if (photoFiles[photoIndex] != "")
        {
            // Uses the same folder prefix as the thumbnail paths in PhotoAdapter, so the name is
            // resolved relative to the assets root.
            return "Gallery126561/gallery_355943_352756_126561/" + photoFiles[photoIndex];
        } else {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Receive notification that the wallpaper has been changed
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listening starts here, so the change broadcast from a direct wallpaper set made on this
        // screen reaches WallpaperReceiver.
        registerReceiver(wallpaperReceiver, filter);

        // Cache the theme color
        if (themeColor == -1) {
            themeColor = ThemeResolver.resolveColor(this);
        }

        setToolbarTitle(R.string.Gallery126561_activity_title);

        // When the layout has no recycler view, the thumbnail setup and the adapter are skipped
        // entirely.
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Choose the smallest dimension so that the thumbnail won't be excessively large
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // The column count is the width divided by the thumbnail size, rounded up below. For a
            // 1000x1800 display the size is min(333, 600)=333 and 1000/333 gives 3; since 3 is
            // less than 3.003, the count becomes 4.
            columnCount = display.getWidth() / thumbnailSize;

            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                ++columnCount;
            }

            // The width is then split evenly among the columns: 1000/4 gives 250-pixel thumbnails,
            // while a 1080x1920 display stays at 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // layoutMode starts as grid and nothing here changes it, so the GridLayoutManager with
            // columnCount spans is the branch in use.
            switch (layoutMode) {
                case LAYOUT_MODE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_MODE_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the ItemClickListener, so taps on cells come back to
            // openDetail.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == LAYOUT_MODE_GRID) {
                // Spacing is added only in grid mode, where cells sit side by side.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads the ad into the content ad layout; onDelayedAdLoad repeats the same call.
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without this call the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Case 2 is the code stored in permissionRequestCode for the wallpaper request; other
        // codes go to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingPosition still holds the photo chosen before the permission dialog
                    // appeared.
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev352756.app355943.MivorioActivity#getParentClassNamesArray()
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array rather than being written
        // into this class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev352756.app355943.MivorioActivity#isDetailActivity()
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev352756.app355943.MivorioActivity#isParentReachable()
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mivorio.dev352756.app355943.MivorioActivity#isToolbarEnabled()
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery126561_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the adapter position set in ThumbnailHolder.onCreateContextMenu, and
        // the group id names the action.
        int id = item.getItemId();

        // RecyclerView.NO_POSITION is also -1, so a holder without a position falls through to the
        // base class as well.
        if (id == -1) {
            // Not an item of the photo context menu
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // Wallpaper
                if (wallpaperEnabled) {
                    // Both values are stored first, so the immediate path and the later permission
                    // callback use the same code and position.
                    permissionRequestCode = 2;
                    pendingPosition = id;
                    // Request permission
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the user has refused before, a dialog explains why storage is
                        // needed, and only its OK button triggers the request; Cancel leaves the
                        // wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String dialogMessage = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Request permission
                                            ActivityCompat.requestPermissions(Gallery126561.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(dialogMessage)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

                        } else {
                            // The answer arrives asynchronously in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    } else {
                        // The permission is already granted, so the wallpaper is set right away.
                        setWallpaper(pendingPosition);
                    }
                }

                break;

            // No menu entry is added for this group, yet the item is still reported as handled.
            case 2: // Save to Picture
                break;

            case 3: // Share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // The menu item id is the adapter position, which is mapped here to the
                        // full-size asset path.
                        String fileIdentifier = photoPath(id);

                        if (fileIdentifier != "")
                        {
                            // The URI path becomes /Gallery126561/.../a.jpg, which
                            // FileAssetProvider turns back into the asset path by dropping the
                            // leading slash.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev352756.app355943.provider.FileAssetProvider/" + fileIdentifier));
                        } else {
                            shareIntent = null;
                        }
                    }

                    Intent chooserIntent = null;

                    if (shareIntent != null) {
                        // The chooser lets the user pick the receiving app each time, with the
                        // share_using string as its title.
                        chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }

                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                        return true;
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Sets the selected photo as the wallpaper. On API level 9 and later, or where supported, it copies the photo to the
     * Pictures directory and starts a chooser with the ACTION_ATTACH_DATA action. Otherwise it sets the wallpaper directly.
     * A toast is displayed to the user when the wallpaper change is received.
     */
    @SuppressWarnings("deprecation")
    private void setWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // The attach-data route is taken from Gingerbread on, or when WallpaperHelper reports
            // support; otherwise the else branch writes the asset straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
                if (wallpaperEnabled) {
                    String fileIdentifier = photoPath(photoIndex);

                    if (fileIdentifier != "")
                    {
                        // Copy the file to external storage and launch chooser
                        Uri fileUri = copyAssetToPictures(photoIndex, wallpaperEnabled);

                        // Get the file reference
                        File newFile = new File(fileUri.getPath());
                        // The copy was made with wallpaperEnabled, which is true here, so this is
                        // the path of a wallpaper-named file such as wallpaper.jpg or
                        // wallpaper1.jpg.
                        String path = newFile.getAbsolutePath();

                        // Find the file in the media store, if it exists
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.
                                        _ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);

                        // The media store query matches rows whose DATA column equals the copy's
                        // path, so a file that was already scanned reuses its row instead of being
                        // inserted twice.
                        Uri screenUri = null;

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // For row id 42 this gives the media store URI ending in
                            // /images/media/42.
                            screenUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (newFile.exists()) {
                            // If the file is not yet scanned, a new row is inserted with just the
                            // file path, giving a content URI that other apps can be granted.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            screenUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            screenUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // When there is no media store URI, for example because a failed copy was
                        // deleted, nothing further happens.
                        if (screenUri != null) {
                            // Launch intent to set as wallpaper
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // The type is given both as the intent type and as a mimeType extra,
                            // for receivers that read the extra.
                            attachIntent.setDataAndType(screenUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // The grants let the chosen app open the media store URI, and NEW_TASK
                            // on the chooser starts it in its own task.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooseIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooseIntent);
                            } catch (ActivityNotFoundException ex) {
                                // When no app can handle the chooser, WallpaperHelper's fallback
                                // is used if it has one; otherwise the asset is written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // Set the wallpaper directly
                                    try {
                                        if (fileIdentifier != "") {
                                            try {
                                                // Set before setStream so that WallpaperReceiver
                                                // recognises the resulting change broadcast; it is
                                                // cleared again if reading the asset fails.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(fileIdentifier);
                                                WallpaperManager.getInstance(this).setStream(stream);
                                                stream.close();
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioEx) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Set the wallpaper directly
                String fileIdentifier = photoPath(photoIndex);
                // On old releases the asset stream goes straight to WallpaperManager, and the
                // receiver's toast confirms success.
                if (fileIdentifier != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(fileIdentifier);
                        WallpaperManager.getInstance(this).setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // Reset so that a later unrelated wallpaper change does not show the
                        // success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Builds square thumbnail cells from the photo index array and loads each bitmap through
     * ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        int photoArrayId = R.array.Gallery126561_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int tSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once at construction, so the item count and paths stay fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoArrayId);
            thumbnailSize = tSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if ((thumbHolder != null) && (thumbHolder.thumbnail != null)) {
                // Thumbnails use the same gallery folder as photoPath, but take their names from
                // the index array.
                String thumbnailPath = "Gallery126561/gallery_355943_352756_126561/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbHolder.thumbnail, thumbnailPath);
                // The tag records the path this view now waits for. It is cleared at once when the
                // cache already has the bitmap; otherwise it stays set and the view keeps its
                // previous drawable.
                thumbHolder.thumbnail.setTag(thumbnailPath);
                BitmapDrawable bmp = imageCache.getBitmap(thumbnailPath, task);
                if (bmp != null) {
                    thumbHolder.thumbnail.setImageDrawable(bmp);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent to get layout params but not attached, as RecyclerView
            // requires.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }

        /**
         * Passed to each new holder so that cell taps reach openDetail on the activity.
         */
        private ItemClickListener listener;

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View photoCell, int tSize, ItemClickListener listener) {
                super(photoCell);
                this.listener = listener;
                photoCell.setOnClickListener(this);
                // Register for context menu only if wallpaper or share are allowed
                if (wallpaperEnabled || shareEnabled) {
                    // Registered only when an action is enabled; with both actions off, a long
                    // press shows no menu.
                    photoCell.setOnCreateContextMenuListener(this);
                }
                thumbnail = photoCell.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail into a tSize by tSize square, so the columns fill the
                    // width as computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(tSize, tSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                //  Get current position
                int position = getAdapterPosition();

                // The position is stored as each menu item's id and read back in
                // onContextItemSelected. Group 1 is wallpaper and group 3 is share, matching that
                // switch.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows a toast with the success message when the wallpaper change is received after setting the wallpaper.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * Any wallpaper change while a direct set is pending counts as success, and the flag is
         * cleared so the toast shows only once. As an inner class, it reads and clears the
         * activity's own flag.
         */
        @SuppressWarnings("deprecation")
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
