/*
 * Robolectric tests that write real files into the phone's download folder and open
 * RemoteFileActivity on that folder. The page is told which folder to show by a ClassficationBean
 * passed in the intent bundle, and the tests check the rows it lists. The first test deletes one
 * file through a long press, the bottom bar and the dialog, then checks that only that file left
 * both storage and the list. The second spreads 26 files over the download folder and an older
 * folder with falling timestamps, so the oldest rows must come from a later page. Both tests reach
 * the page through downloadsPage, which first marks the user as agreed and logged in.
 */
package com.cm.sjy.ui.remote.local;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The files already downloaded to the phone are listed, and a chosen one is deleted from the phone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTest {

    @Test
    public void theDownloadFolderIsListedAndAFileDeleted() throws Throwable {
        File dir = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
        // The "Trip" subfolder makes the list show a folder as well as files.
        new File(dir, "Trip").mkdirs();
        File keep = new File(dir, "keep.txt");
        File gone = new File(dir, "gone.jpg");
        // Each file gets three bytes, so neither file is empty.
        for (File f : new File[]{keep, gone}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        RemoteFileActivity page = downloadsPage();
        // Rows load asynchronously, so the test polls with Session.waitFor before it checks them.
        assertTrue(Session.waitFor(() -> Screen.row(page, "gone.jpg") != null));
        assertTrue(Screen.row(page, "keep.txt") != null && Screen.row(page, "Trip") != null);

        Screen.longPress(page, "gone.jpg");
        Screen.pressBottom(page, R.id.cmbottombar_delete);
        Screen.pressInDialog(page.getString(R.string.string_delete));
        // Both conditions must hold: the file is gone from storage and its row is gone from the
        // list.
        assertTrue(Session.waitFor(() -> !gone.exists() && Screen.row(page, "gone.jpg") == null));
        assertTrue(keep.exists());
        assertFalse(Screen.row(page, "keep.txt") == null);
    }

    @Test
    public void theOldDownloadFolderPagesIn() throws Throwable {
        File dir = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
        // This older folder sits under external storage, at "cumebox/" followed by the
        // cumbox_downlod string resource.
        File old = new File(android.os.Environment.getExternalStorageDirectory(), "cumebox/" + RuntimeEnvironment.getApplication().getString(R.string.cumbox_downlod));
        dir.mkdirs();
        old.mkdirs();
        // 1 file in the download folder and 25 in the old one: 26 rows, two pages of 20
        File[] files = new File[26];
        files[0] = new File(dir, "new.txt");
        for (int i = 1; i < files.length; i++) files[i] = new File(old, "old" + i + ".txt");
        for (int i = 0; i < files.length; i++) {
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(new byte[]{1});
            }
            // Each file is a minute older than the one before it: files[0] is at 1_700_000_000_000
            // ms and files[25] is 25 × 60_000 = 1_500_000 ms earlier, so old25.txt is the oldest
            // file.
            files[i].setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        RemoteFileActivity page = downloadsPage();
        assertTrue(Session.waitFor(() -> Screen.row(page, "new.txt") != null));
        assertTrue("the second page, the oldest files, loads at the list's end",
                Session.waitFor(() -> Screen.row(page, "old25.txt") != null));
    }

    /** Logged in, the phone's download folder page. */
    private static RemoteFileActivity downloadsPage() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        // The folder path and a display name travel in the bean, which goes into the bundle under
        // the key getFileListFromClassType.
        ClassficationBean downloads = new ClassficationBean(38);
        downloads.setPathName(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
        downloads.setClassficationName("Download");
        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", downloads);
        // setup() drives the activity through create, start and resume, so the list has begun
        // loading before the page is returned.
        RemoteFileActivity page = Robolectric.buildActivity(RemoteFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteFileActivity.class).putExtras(bundle)).setup().get();
        return page;
    }
}
