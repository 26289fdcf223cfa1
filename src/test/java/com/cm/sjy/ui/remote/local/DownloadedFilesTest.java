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

/** D20: the files already downloaded to the phone are listed, and a chosen one is deleted from the phone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTest {

    @Test
    public void theDownloadFolderIsListedAndAFileDeleted() throws Throwable {
        File dir = new File(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
        new File(dir, "Trip").mkdirs();
        File keep = new File(dir, "keep.txt");
        File gone = new File(dir, "gone.jpg");
        for (File f : new File[]{keep, gone}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        Session.agreed();
        Session.loggedIn("u1");

        ClassficationBean downloads = new ClassficationBean(38);
        downloads.setPathName(CMFileUtils.SDPATH_SHOW_DOWNLOAD);
        downloads.setClassficationName("Download");
        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", downloads);
        RemoteFileActivity page = Robolectric.buildActivity(RemoteFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteFileActivity.class).putExtras(bundle)).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "gone.jpg") != null));
        assertTrue(Screen.row(page, "keep.txt") != null && Screen.row(page, "Trip") != null);

        Screen.longPress(page, "gone.jpg");
        Screen.pressBottom(page, R.id.cmbottombar_delete);
        Screen.pressInDialog(page.getString(R.string.string_delete));
        assertTrue(Session.waitFor(() -> !gone.exists() && Screen.row(page, "gone.jpg") == null));
        assertTrue(keep.exists());
        assertFalse(Screen.row(page, "keep.txt") == null);
    }
}
