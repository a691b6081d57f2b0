/*
 * Tests FileAssetProvider through the app's ContentResolver, comparing what it serves for a
 * content URI with the raw bytes of the same asset. One test checks the query columns, the MIME
 * type, and both the plain and typed open paths. The other checks that a missing asset fails to
 * open with FileNotFoundException and reports no size column.
 */
package com.mivorio.dev352756.app355943;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String PHOTO = "Gallery126561/gallery_355943_352756_126561/photo_2.jpg";
    private static final String PROVIDER = "content://com.mivorio.dev352756.app355943.provider.FileAssetProvider/";

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes it; the helper is
     * used for both the asset stream and the provider streams.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void servesTheSharedPhotoToOtherApps() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTO);
        // The expected bytes are read from AssetManager directly, so the size column and the
        // opened streams are measured against the real asset.
        byte[] photo = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));

        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // DISPLAY_NAME and _data both hold only the last path segment, and SIZE equals the asset's
        // length in bytes.
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex("_data")));
        cursor.close();
        assertEquals("image/jpeg", resolver.getType(uri));

        assertArrayEquals(photo, read(resolver.openInputStream(uri)));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(photo, read(typed.createInputStream()));
    }

    @Test
    public void aMissingAssetIsNotFoundAndHasNoSize() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri missing = Uri.parse(PROVIDER + "Gallery126561/missing.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException expected) {
            // The exception message must contain the full URI after a fixed prefix.
            assertEquals("Unable to open file: " + missing, expected.getMessage());
        }
        Cursor cursor = resolver.query(missing, null, null, null, null);
        // For a missing asset the query still returns a cursor, but the cursor has no SIZE column,
        // so getColumnIndex gives -1.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
    }
}
