/*
 * Follows sharing to another app: a long press and the share action on a device file open a popup
 * whose other-app option makes the app fetch the file through getFile, then start a chooser
 * wrapping an ACTION_SEND whose stream points at the fetched a.jpg. The fake server hands back ten
 * bytes as the file's content.
 */
package com.cm.sjy.ui.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device file is fetched to the phone, then handed to another app through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SendToAppTest {

    @Test
    public void aPictureIsDownloadedThenShared() throws Throwable {
        // Both the older storage permissions and the per-media read permissions that Android 13
        // uses in their place are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "b.txt"));
        // The share popup's user and group lists come back empty.
        cloud.command("getShareUserAndGroupList", Screen.ok("{\"groupList\":[],\"userList\":[]}"));
        cloud.answer("getFile", "0123456789");
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "a.jpg") != null));
        Screen.longPress(folder, "a.jpg");
        Screen.pressBottom(folder, R.id.cmbottombar_share);
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.popup().findViewById(R.id.layout_other_share) != null));
        View popup = Screen.popup();
        Screen.press(popup.findViewById(R.id.layout_other_share));

        assertTrue(Session.waitFor(() -> !cloud.requests("getFile").isEmpty()));
        // The download request names the file in its query.
        assertTrue(cloud.requests("getFile").get(0).query.contains("a.jpg"));
        // A one-element holder lets the lambda store the intent it polls for, since captured
        // locals must be effectively final.
        Intent[] started = new Intent[1];
        assertTrue(Session.waitFor(() -> (started[0] = shadowOf(folder).getNextStartedActivity()) != null));
        Intent chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI ends with the file's name.
        assertTrue(String.valueOf(stream), stream.toString().endsWith("a.jpg"));
    }
}
