/*
 * Checks that the "clear backed-up photos" page lists only the photo that has a sync row, and that
 * deleting that photo reaches the phone's media provider with its path. Media is a stub provider
 * registered under the authority "media", and it records the first selection argument of every
 * delete in a static list. photo writes a small file under DCIM and saves a local-media row that
 * points to it. The test saves two photos and gives one of them a sync row. It then loads the
 * phone files, opens the page from Settings, selects the single grid cell and confirms. photos is
 * also used by LocalAlbumTest to find grid cells.
 */
package com.cm.sjy.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.setting.SettingActivity;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "clear backed-up photos" lists only the photos already on the device and deletes the chosen one from the phone. */
@RunWith(RobolectricTestRunner.class)
public class FreeSpaceTest {

    /** The phone's media store: keeps the files the app deletes from it. */
    public static class Media extends ContentProvider {
        /**
         * The list is static, so the test can read it without holding the provider instance.
         */
        static final List<String> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        /**
         * Only args[0] is recorded, and the method reports one row deleted. The test expects that
         * argument to be the photo's absolute path.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            deleted.add(args[0]);
            return 1;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes three bytes so the file exists on disk, then saves a row with the same name and
     * absolute path in bucket "camera". It returns that path, which the sync table and the delete
     * both use.
     */
    static String photo(String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        com.cm.sjy.bean.WXJLocalMediaBean row = new com.cm.sjy.bean.WXJLocalMediaBean();
        row.setImg_name(name);
        row.setImg_path(file.getAbsolutePath());
        row.setImg_time(time);
        row.setMimeType("image/jpeg");
        row.setBucket_id("camera");
        WXJLocalMediaTableHelper.getInstance().save(row);
        return file.getAbsolutePath();
    }

    @Test
    public void deletesABackedUpPhotoFromThePhone() throws Throwable {
        // create("media") registers Media under the authority "media", so deletes sent there reach
        // this stub.
        Robolectric.buildContentProvider(Media.class).create("media");
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1").setType(2);
        BucketBean camera = new BucketBean();
        camera.bucket_id = "camera";
        camera.display_name = "Camera";
        camera.status = 1;
        // This is the album row that both photos name through bucket_id "camera".
        BucketBeanHelper.getInstance().save(camera);
        String backedUp = photo("a.jpg", 1700000000000L);
        photo("b.jpg", 1700000000000L);
        // Only a.jpg gets a sync row, under id "m1"; b.jpg has none, which is why the page should
        // show exactly one cell.
        WXJSyncMediaTableHelper.getInstance().save(backedUp, "m1");
        // the Home card's look at the phone's photos
        List<Object> loaded = new ArrayList<>();
        // The data source hands what it loads to the callback, and loaded::add collects it. The
        // wait on the next line holds until at least one delivery arrives.
        UploadLocalDataSource.getInstance().getUnUploadFiles(loaded::add);
        assertTrue(Session.waitFor(() -> !loaded.isEmpty()));

        // Settings, "clear backed-up photos"
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("PAGE_FRAGMENT", SettingActivity.PAGE_BASE_SET)).setup().get();
        String clear = settings.getString(R.string.clear_backup_photo);
        assertTrue(Session.waitFor(() -> Screen.row(settings, clear) != null));
        // The condition is never true, so this call simply waits out the full period while the
        // list is refilled. Its result is ignored.
        Session.waitFor(() -> false); // the list is filled again once shown
        Screen.tap(Screen.row(settings, clear));
        // peek leaves the intent in the queue, so getNextStartedActivity on the next line can
        // still take it.
        assertTrue(Session.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null));
        Intent open = shadowOf(settings).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.cm.sjy.base.v3.NormalBaseActivity.class, open).setup().get();
        // Of the two saved photos, only a.jpg has a sync row, so the grid should hold one cell.
        assertTrue(Session.waitFor(() -> photos(page).size() == 1));

        View cell = photos(page).get(0);
        // The long-press selects the cell. The test then presses the first bottom-bar button and
        // then btn_update in the latest dialog.
        cell.performLongClick();
        Screen.pressBottom(page, 0);
        Screen.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_update));
        assertTrue(Session.waitFor(() -> !Media.deleted.isEmpty()));
        // The provider received exactly one delete, and it named the backed-up path.
        assertEquals(List.of(backedUp), Media.deleted);
    }

    /** The photo cells of the page's grid (not the date headers). */
    static List<View> photos(Activity page) {
        // Cells are gathered from every RecyclerView under the decor view, not just the first one.
        List<View> cells = new ArrayList<>();
        for (RecyclerView list : Screen.all(page.getWindow().getDecorView(), RecyclerView.class)) {
            // Each list is measured at 1080 px wide and up to 2000 px tall, then laid out, so that
            // it creates the child views that getChildAt reads.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only attached children are counted, so rows beyond the 2000 px laid out would
                // not appear. A child that contains txt_time is skipped.
                if (list.getChildAt(i).findViewById(R.id.txt_time) == null) cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }
}
