/*
 * Robolectric tests of the index screen. They launch it through Screens and wait with
 * Screens.idleUntil for the Glide-loaded thumbnails. They check the title and grid setup, the
 * thumbnails' colours and bitmap format, and that a rebind is served from the cache. They also
 * check the tap into the detail screen, the long-press share and wallpaper entries, and that the
 * grid drops its adapter when it leaves the window.
 */
package com.mivorio.dev352756.app355943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * NATIVE graphics mode makes Bitmap and Canvas hold real pixels, which assertColor and the saved
 * screenshot rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexTest {

    /**
     * These are the expected centre colours of the three photos, in adapter order, as 0xRRGGBB;
     * assertColor compares each channel separately.
     */
    private static final int[] PHOTO_COLORS = {0xCC2222, 0x22AA44, 0x2244CC};

    /**
     * This works only for a position whose holder is laid out; otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    private static ImageView thumbnail(RecyclerView grid, int position) {
        return (ImageView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static Callable<Boolean> thumbnailsShown(final RecyclerView grid) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is true only when every adapter position shows a drawable, and
                // Screens.idleUntil polls it while the loads finish.
                for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                    if (thumbnail(grid, i).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private static void assertColor(int expected, Bitmap bitmap) {
        // The centre pixel is sampled, and each channel may differ from the expected one by at
        // most 7. For example, 0xCC2222 accepts a red channel from 0xC5 to 0xD3.
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(actual) - Color.red(expected)) < 8);
        assertTrue(message, Math.abs(Color.green(actual) - Color.green(expected)) < 8);
        assertTrue(message, Math.abs(Color.blue(actual) - Color.blue(expected)) < 8);
    }

    /** The start: also saves the screen it shows as target/screen.png. */
    @Test
    public void launcherShowsTitleGridAndAdBanner() throws Exception {
        AppCompatActivity index = (AppCompatActivity) Screens.launch().get();
        ActionBar bar = index.getSupportActionBar();
        assertEquals("Photos", bar.getTitle().toString());
        // The masked Up bit must be 0, so the start screen shows no Up arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        assertTrue(grid instanceof DetachingRecyclerView);
        // The grid must have more than one column, with SpacingDecoration as its first decoration
        // and three items.
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getSpanCount() > 1);
        assertTrue(grid.getItemDecorationAt(0) instanceof SpacingDecoration);
        assertEquals(3, grid.getAdapter().getItemCount());
        LinearLayout ad = (LinearLayout) index.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
        // The content ad slot holds exactly one child, a TextView reading Ad.
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        // The screen is drawn only after every thumbnail is shown, so the saved image includes
        // them.
        Screens.idleUntil(thumbnailsShown(grid));
        View screen = index.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so the target directory must already exist
        // under the working directory.
        OutputStream out = new FileOutputStream(new File("target", "screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void thumbnailShowsItsPhotoInArgb8888AndRebindTakesTheCache() throws Exception {
        Gallery126561 index = (Gallery126561) Screens.launch().get();
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        Screens.idleUntil(thumbnailsShown(grid));
        for (int i = 0; i < PHOTO_COLORS.length; i++) {
            Bitmap bitmap = ((BitmapDrawable) thumbnail(grid, i).getDrawable()).getBitmap();
            assertColor(PHOTO_COLORS[i], bitmap);
            // GlideConfiguration, registered in the manifest, sets the decode format.
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        }

        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(1);
        ImageView cell = thumbnail(grid, 1);
        // After the drawable is cleared, the rebind of position 1 must set one again
        // synchronously, which the cached entry allows; the view's tag is asserted to be null.
        cell.setImageDrawable(null);
        index.adapter.onBindViewHolder(holder, 1);
        assertNotNull(cell.getDrawable());
        assertNull(cell.getTag());
    }

    @Test
    public void tapOnCellOpensDetailOnItsPage() throws Exception {
        Gallery126561 index = (Gallery126561) Screens.launch().get();
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        // Tapping position 2 must start the detail with index_position 2, and the followed screen
        // opens its pager on page 2 with that photo's title and caption.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("index_position", -1));
        Gallery126561_Content detail = (Gallery126561_Content) Screens.follow(next).get();
        assertEquals(2, detail.viewPager.getCurrentItem());
        View page = ((PhotoViewerFragment) detail.pagerAdapter.instantiateItem(detail.viewPager, 2)).getView();
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue photo", ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void contextMenuSharesThePhotoAndSetsItAsWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.LegacyMediaStore mediaStore = Screens.LegacyMediaStore.install();
        Gallery126561 index = (Gallery126561) Screens.launch().get();
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        // The long-press menu has the header Photo and two items: item 0 sets the wallpaper and
        // item 1 shares.
        grid.findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());

        // Share wraps ACTION_SEND in an ACTION_CHOOSER, and position 1 maps to photo_2.jpg.
        assertTrue(index.onContextItemSelected(menu.getItem(1)));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(Uri.parse("content://com.mivorio.dev352756.app355943.provider.FileAssetProvider/"
                + "Gallery126561/gallery_355943_352756_126561/photo_2.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));

        assertTrue(index.onContextItemSelected(menu.getItem(0)));
        // The copy lands as wallpaper.jpg in the Pictures subfolder. Its path is the DATA column
        // of the first media store row, whose URI the ATTACH_DATA intent carries.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KALENDAR ISLAM 1439 H 2018/wallpaper.jpg");
        assertEquals(772, copy.length());
        Intent attach = shadowOf(index).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());
        assertEquals(copy.getAbsolutePath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void listLetsGoOfItsAdapterWhenItLeavesTheWindow() throws Exception {
        Gallery126561 index = (Gallery126561) Screens.launch().get();
        RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        assertSame(index.adapter, grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }
}
