/*
 * Opens a device folder page, RemoteFileActivity on disk S1, for a device online through the fake
 * server, taps a listed file and follows the started intents into FileBrowserActivity and, for a
 * video, into VideoActivity. Screen.files pairs each id with the name after it, so sunset.mp4 is
 * file 31 in the second test.
 */
package com.cm.sjy.ui.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.ikj.VideoActivity;
import com.cm.sjy.ui.remote.browser.FileBrowserActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping a device file opens the viewer on that file; a video's play button opens the player on its URL. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    @Test
    public void aTappedPictureOpensInTheViewer() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "b.jpg", 23, "c.txt"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        // Type 2 with a CM3 serial, unlike the type 0 CM2 used by other tests in this package.
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "b.jpg") != null));
        // b.jpg is the middle of three files; the viewer must show the tapped one, not the first.
        Screen.click(folder, "b.jpg");
        Intent started = shadowOf(folder).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the viewer is built from it here.
        FileBrowserActivity viewer = Robolectric.buildActivity(FileBrowserActivity.class, started).setup().get();
        assertTrue(Session.waitFor(() -> Screen.text(viewer.getWindow().getDecorView(), "b.jpg") != null));
    }

    @Test
    public void aDeviceVideosPlayButtonOpensThePlayerOnItsUrl() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(31, "sunset.mp4"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "sunset.mp4") != null));
        Screen.click(folder, "sunset.mp4");
        FileBrowserActivity viewer = Robolectric.buildActivity(FileBrowserActivity.class, shadowOf(folder).getNextStartedActivity()).setup().get();
        // The play button is looked for only after the viewer is built, hence the wait before
        // pressing.
        assertTrue(Session.waitFor(() -> Screen.shown(viewer, R.id.img_video_play) != null));
        Screen.press(Screen.shown(viewer, R.id.img_video_play));
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertNotNull("the play button opens the player", player);
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("sunset.mp4", player.getStringExtra("videoTitle"));
        String url = player.getStringExtra("videoPath");
        // The player gets a getFile URL on the fake server's base address that names the file by
        // id and real name: _fileId=31 and _realName=sunset.mp4.
        assertTrue(url, url.startsWith(cloud.url()) && url.contains("/getFile?") && url.contains("_fileId=31") && url.contains("_realName=sunset.mp4"));
    }
}
