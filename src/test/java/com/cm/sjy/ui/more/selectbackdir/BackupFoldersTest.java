/*
 * Seeds the local bucket table with one folder marked for backup and opens the settings' backup
 * folders page on it. It then checks that tapping a row takes that folder out of what
 * BucketBeanHelper.findAllSelectDir returns. The second test first posts a SelectPhoneDirEvent
 * with a new folder on the default EventBus and checks that the page lists it. Each later tap must
 * then remove only the tapped folder. Both tests share backupFoldersWithScans, which leaves the
 * page showing Scans.
 */
package com.cm.sjy.ui.more.selectbackdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;


import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.setting.SettingActivity;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backup folders page lists a folder chosen for backup; a tap takes it out of the backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupFoldersTest {

    @Test
    public void aTapTakesAFolderOutOfTheBackup() throws Throwable {
        Activity page = backupFoldersWithScans();
        // Before any tap, the seeded row is the only selected folder.
        assertEquals(1, BucketBeanHelper.getInstance().findAllSelectDir().size());

        Screen.tap(Screen.row(page, "Scans"));
        // The removal may land after the tap returns, so the check waits for it.
        assertTrue(Session.waitFor(() -> BucketBeanHelper.getInstance().findAllSelectDir().isEmpty()));
    }

    /** Folders picked on the phone reload the list; a tap then still takes a folder out, once. */
    @Test
    public void aTapAfterPickingFoldersTakesAFolderOut() throws Throwable {
        Activity page = backupFoldersWithScans();

        LocalFileItem picked = new LocalFileItem();
        picked.name = "Trips";
        File trips = new File(Environment.getExternalStorageDirectory(), "Trips");
        // mkdirs returns false when the folder already exists, so isDirectory lets a rerun pass.
        assertTrue(trips.mkdirs() || trips.isDirectory());
        picked.fileUrl$Local = trips.getAbsolutePath();
        // Delivered as a one-element list, as if the folder were picked on the phone.
        EventBus.getDefault().post(new SelectBakDirFragment.SelectPhoneDirEvent(Collections.singletonList(picked)));
        assertTrue(Session.waitFor(() -> Screen.row(page, "Trips") != null));
        Screen.tap(Screen.row(page, "Scans"));
        // One folder must remain after tapping Scans, and its name shows the picked Trips was
        // saved while Scans went.
        assertTrue(Session.waitFor(() -> BucketBeanHelper.getInstance().findAllSelectDir().size() == 1));
        assertEquals("Trips", BucketBeanHelper.getInstance().findAllSelectDir().get(0).display_name);
        // A second tap, on Trips, empties the selection.
        Screen.tap(Screen.row(page, "Trips"));
        assertTrue(Session.waitFor(() -> BucketBeanHelper.getInstance().findAllSelectDir().isEmpty()));
    }

    /** Logged in, the phone's folder Scans chosen for backup, the backup folders page listing it. */
    private static Activity backupFoldersWithScans() throws Throwable {
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1");
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        BucketBean chosen = new BucketBean();
        chosen.display_name = "Scans";
        // The bean is marked as chosen with SELECT_DIR_TAG in cover_path and status 1, and the
        // page is expected to list it.
        chosen.cover_path = SelectBakDirFragment.SELECT_DIR_TAG;
        chosen.path = folder.getAbsolutePath();
        // The id is the path's String.hashCode written as text, so it stays the same for a given
        // path.
        chosen.bucket_id = chosen.path.hashCode() + "";
        chosen.status = 1;
        // Saved before the page opens, so the page's first load includes Scans.
        BucketBeanHelper.getInstance().save(chosen);

        // Settings, "backup folders"
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO);
        // The grants above cover both the older storage permissions and the per-media ones.
        // PAGE_BASE_SET opens the base settings list that holds the backup folders row.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("PAGE_FRAGMENT", SettingActivity.PAGE_BASE_SET);
        Activity page = Robolectric.buildActivity(SettingActivity.class, start).setup().get();
        String backupFolders = page.getString(com.cm.weixiangji.R.string.set_backup_dir);
        assertTrue(Session.waitFor(() -> Screen.row(page, backupFolders) != null));
        // The tap shows the backup folders list, which must contain the seeded Scans.
        Screen.tap(Screen.row(page, backupFolders));
        assertTrue(Session.waitFor(() -> Screen.row(page, "Scans") != null));
        return page;
    }
}
