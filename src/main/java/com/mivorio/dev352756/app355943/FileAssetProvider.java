/*
 * Answers content requests with bundled assets, read through the AssetManager cached in onCreate,
 * so onCreate must run before any open or query call. openAssetFile and openTypedAssetFile strip
 * the leading slash from the URI path, pass the rest to AssetManager.openFd, and turn any
 * IOException into a FileNotFoundException with a localized message. query opens the same asset
 * only to learn its length and returns a one-row cursor. getType and the cursor rows report
 * image/jpeg for every URI, and the write methods change nothing.
 */
package com.mivorio.dev352756.app355943;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves files from the application's assets as image/jpeg content. The path of the URI is the asset path.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate and read by both open methods and by query.
     */
    private AssetManager assets;

    /**
     * Formats the localized open-failure text with the URI, using the application instance rather
     * than the provider's own context.
     */
    private static String unableToOpenMessage(Uri uri) {
        Context context = MivorioApplication.getInstance();
        return context.getString(R.string.unable_to_open_file, uri);
    }

    /**
     * return 0
     *
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }

    /**
     * image/jpeg
     *
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // The type is the same for every URI, whatever the asset's extension, and query reports
        // the same type in its rows.
        return "image/jpeg";
    }

    /**
     * return null
     *
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Keeps a reference to the asset manager.
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        // Returning true marks the provider as successfully loaded.
        return true;
    }

    /**
     * return null
     *
     * @see android.content.ContentProvider#openFile(android.net.Uri, java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads do not reach this method, because openAssetFile and openTypedAssetFile are
        // overridden here and open the asset themselves.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and openFd gives a read-only descriptor. openFd also fails for
        // assets stored compressed, which likewise ends in FileNotFoundException.
        String fileIdentifier = uri.getPath().substring(1); // path will be '/<identifier>'
        if (fileIdentifier == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        } else {
            try {
                return assets.openFd(fileIdentifier);
            } catch (IOException ex) {
                throw new FileNotFoundException(unableToOpenMessage(uri));
            }
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored, so this behaves exactly like openAssetFile.
        String fileIdentifier = uri.getPath().substring(1); // path will be '/<identifier>'
        if (fileIdentifier == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        } else {
            try {
                return assets.openFd(fileIdentifier);
            } catch (IOException ex) {
                throw new FileNotFoundException(unableToOpenMessage(uri));
            }
        }
    }

    /**
     * Returns a single row describing the asset; the size column is only present when the size is known and not 0.
     *
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[],
     *      java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String fileIdentifier = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened, so a missing asset still gets a row, just
        // without a size column.
        long size = 0L;
        if (fileIdentifier != null) {
            AssetFileDescriptor fd = null;
            try {
                fd = assets.openFd(fileIdentifier);
                if (fd != null) {
                    size = fd.getLength();
                }
            } catch (IOException ex) {
                size = 0L;
            } finally {
                // The descriptor is opened only to read its length, so it is closed here whether
                // or not getLength succeeded.
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException ex) {
                    // The size is already known
                }
            }
        }
        
        String[] colsFile = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, "_data" };
        String[] colFileExists = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, "_data" };
        
        // The column set depends on the size, and each row below must add its values in exactly
        // that column order.
        String[] cols = size != 0L ? colFileExists : colsFile;
        MatrixCursor cursor = new MatrixCursor(cols);
        MatrixCursor.RowBuilder row;
        if (size != 0L) {
            row = cursor.newRow();
            // The last path segment, a.jpg in the example above, serves as both the display name
            // and the _data value.
            row.add(uri.getLastPathSegment());
            row.add(size);
            row.add("image/jpeg");
            row.add(uri.getLastPathSegment());
        } else {
            row = cursor.newRow();
            row.add(uri.getLastPathSegment());
            row.add("image/jpeg");
            row.add(uri.getLastPathSegment());            
        }
        
        return cursor;
    }

    /**
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     * 
     * NOOP
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // NOOP
        return 0;
    }

}
