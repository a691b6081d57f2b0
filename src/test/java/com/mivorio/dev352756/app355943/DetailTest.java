/*
 * Robolectric tests of the detail screen, each built by detail() from an intent carrying
 * index_position. They cover Up navigation to the index, caption toggling across live pages and
 * recreation, and the share chooser. They also cover setting the wallpaper from the menu and from
 * a long press, the storage permission request and rationale dialog, the fallback when no chooser
 * app exists, and the Amazon case without wallpaper entries. page() instantiates pager items
 * directly so that assertions can reach the views of pages not yet shown.
 */
package com.mivorio.dev352756.app355943;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * This is the permission array the wallpaper tests grant, or report as the result of a
     * request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static ActivityController<Gallery126561_Content> detail(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery126561_Content.class);
        intent.putExtra("index_position", position);
        // setup() drives the activity through create, start, resume and visible, so the pager and
        // its first pages exist when a test begins.
        return Robolectric.buildActivity(Gallery126561_Content.class, intent).setup();
    }

    private static MenuBuilder optionsMenu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is filled through onCreateOptionsMenu so tests can look items up by id and pass
        // them to onOptionsItemSelected.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static View page(Gallery126561_Content detail, int position) {
        // instantiateItem yields the page's fragment, and its view holds the title, caption and
        // photo views.
        return ((PhotoViewerFragment) detail.pagerAdapter.instantiateItem(detail.viewPager, position)).getView();
    }

    private static int captionVisibility(Gallery126561_Content detail, int position) {
        return page(detail, position).findViewById(R.id.caption).getVisibility();
    }

    private static File picture(String name) {
        // This is the folder under Pictures where the tests expect wallpaper copies: wallpaper.jpg
        // for the first copy and wallpaper1.jpg for the next.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "KALENDAR ISLAM 1439 H 2018/" + name);
    }

    @Test
    public void upReturnsToTheIndex() {
        Gallery126561_Content detail = detail(1).get();
        // Masking the display options checks only that the Up arrow is shown.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Up must start the index with CLEAR_TOP and finish the detail, following
        // MivorioActivity's handling of the first parent name.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertEquals(new ComponentName(detail, Gallery126561.class), up.getComponent());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void captionsHideOnLivePagesAndStayHiddenAfterRecreation() {
        ActivityController<Gallery126561_Content> controller = detail(0);
        Gallery126561_Content detail = controller.get();
        assertEquals("Red", ((TextView) page(detail, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, captionVisibility(detail, 0));

        // The current page's caption must already be GONE when the toggle returns, before the
        // looper runs.
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.captions));
        assertEquals(View.GONE, captionVisibility(detail, 0));
        // Idling the main looper lets pending work run before the neighbouring page 1 is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, captionVisibility(detail, 1));

        // recreate() destroys and rebuilds the activity. The hidden state must survive, both on
        // the restored page and on page 2 reached afterward.
        detail = controller.recreate().get();
        assertEquals(View.GONE, captionVisibility(detail, 0));
        detail.viewPager.setCurrentItem(2, false);
        assertEquals(View.GONE, captionVisibility(detail, 2));

        // A second toggle shows the captions again on the current page.
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.captions));
        assertEquals(View.VISIBLE, captionVisibility(detail, 2));
    }

    @Test
    public void shareItemStartsAChooserForTheCurrentPhoto() {
        Gallery126561_Content detail = detail(2).get();
        assertTrue(detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.share)));
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The stream is a FileAssetProvider content URI naming the asset; index 2 gives
        // photo_3.jpg.
        assertEquals(Uri.parse("content://com.mivorio.dev352756.app355943.provider.FileAssetProvider/"
                + "Gallery126561/gallery_355943_352756_126561/photo_3.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperFromMenuAndLongPressCopiesThePhotoAndAttachesIt() {
        // Granting the storage permission up front lets the copy run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Each copy inserted into the installed media store gets the next row: the first is
        // media/1 and the second media/2.
        Screens.LegacyMediaStore mediaStore = Screens.LegacyMediaStore.install();
        Gallery126561_Content detail = detail(0).get();

        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        // The photo must be copied to Pictures before the ATTACH_DATA chooser starts, and the
        // intent's data is the media store URI of that copy.
        assertTrue(picture("wallpaper.jpg").exists());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());

        ContextMenuBuilder longPress = new ContextMenuBuilder(detail);
        // createContextMenu runs the activity's context menu callback for the photo view, which
        // PhotoViewerFragment registered; two entries are expected.
        page(detail, 0).findViewById(R.id.photo).createContextMenu(longPress);
        assertEquals(2, longPress.size());
        // Item 0 is the wallpaper entry. Its copy takes the next name, wallpaper1.jpg, and row 1
        // records that path.
        detail.onContextItemSelected(longPress.getItem(0));
        assertEquals(picture("wallpaper1.jpg").getAbsolutePath(), mediaStore.rows.get(1).getAsString("_data"));
        attach = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/external/images/media/2"), attach.getData());
    }

    @Test
    public void wallpaperAsksForStoragePermissionAndAGrantResumes() {
        Screens.LegacyMediaStore.install();
        Gallery126561_Content detail = detail(1).get();
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        // Without the permission, the wallpaper item requests it with request code 2, and nothing
        // is copied yet.
        assertEquals(2, shadowOf(detail).getLastRequestedPermission().requestCode);
        // Nothing is copied before the grant.
        assertTrue(!picture("wallpaper.jpg").exists());

        // Where the platform asks for a rationale, only the dialog's OK requests the permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // A new detail screen starts with no recorded request, so the later assertNull sees only
        // what the dialog does.
        detail = detail(1).get();
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must close the dialog without requesting the permission.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(detail).getLastRequestedPermission());
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button triggers the request with the same code, 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(detail).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Delivering the grant result resumes the pending wallpaper step: the copy appears and the
        // ATTACH_DATA chooser starts.
        detail.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(picture("wallpaper.jpg").exists());
        Intent attach = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetHereAndOnlyThatChangeIsToasted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With checkActivities on, only intents that resolve can be started. With no handler for
        // ATTACH_DATA, the screen sets the bitmap itself through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.LegacyMediaStore.install();
        Gallery126561_Content detail = detail(0).get();

        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        // The system wallpaper now holds a bitmap, and no toast is shown until the change
        // broadcast arrives.
        assertNotNull(shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, ShadowToast.shownToastCount());
        // The broadcast for the change this screen made yields a single "Wallpaper set" toast.
        detail.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // A change made elsewhere is not toasted.
        detail.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        // The count stays at 1, because a second broadcast with no pending change from this screen
        // is ignored.
        assertEquals(1, ShadowToast.shownToastCount());

        // With a wallpaper picker installed, the picker is started instead.
        ComponentName picker = new ComponentName("picker", "picker.Picker");
        // The filter needs CATEGORY_DEFAULT, since implicit intents passed to startActivity match
        // only filters with that category. Once the picker resolves, the screen starts
        // ACTION_SET_WALLPAPER instead of setting the bitmap.
        IntentFilter pickerFilter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        pickerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(picker, pickerFilter);
        detail.onOptionsItemSelected(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void onAnAmazonDeviceThereIsNoWallpaperItemOrEntry() {
        // DeviceCheck compares the manufacturer with Amazon case-insensitively. On such a device
        // the wallpaper menu item and long-press entry are left out, while captions and Share
        // remain.
        ShadowBuild.setManufacturer("Amazon");
        Gallery126561_Content detail = detail(0).get();
        MenuBuilder menu = optionsMenu(detail);
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        ContextMenuBuilder longPress = new ContextMenuBuilder(detail);
        page(detail, 0).findViewById(R.id.photo).createContextMenu(longPress);
        // Only the Share entry remains in the long-press menu.
        assertEquals(1, longPress.size());
        assertEquals("Share", longPress.getItem(0).getTitle().toString());
    }
}
