/*
 * Checks that the new-folder sheet still finishes when its activity is stopped before the device
 * answers. A CountDownLatch holds the fake createDir reply until the activity has gone through
 * pause, save state and stop. The finally block then releases the latch, even if an earlier step
 * failed, so the server thread is not left waiting. The test then expects the success callback and
 * the sheet removed.
 */
package com.cm.sjy.dialog;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

/** The new-folder sheet creates the folder on the device. */
@RunWith(RobolectricTestRunner.class)
public class NewFolderV3DialogTest {

    /** The user leaves the app while the folder is being created: the device's reply still closes the sheet. */
    @Test
    public void theReplyArrivingInTheBackgroundClosesTheSheet() throws Throwable {
        Session.reset();
        CountDownLatch leftTheApp = new CountDownLatch(1);
        // The reply blocks on the latch; dirId 11 is the value returned once it is released.
        FakeServer cloud = FakeServer.cloud().command("createDir", request -> {
            try {
                leftTheApp.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return ok("{\"dirId\":11}");
        });
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
        assertTrue(Session.online(cloud));
        // A plain SupportActivity hosts the sheet.
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
        boolean[] created = {false};
        // created is an array so the lambda can write to it.
        NewFolderV3Dialog sheet = new NewFolderV3Dialog(controller.get(), false, 0, false, () -> created[0] = true);
        try {
            sheet.show();
            assertTrue(Session.waitFor(() -> sheet.getView() != null));
            ((EditText) sheet.getView().findViewById(R.id.folder_name)).setText("Photos");
            Screen.press(sheet.getView().findViewById(R.id.txt_right));
            // Stopping only after the command reached the server puts the reply inside the window
            // where the activity is in the background.
            assertTrue(Session.waitFor(() -> !cloud.commands("createDir").isEmpty()));
            // Same order as a user leaving the app. After saveInstanceState, fragment transactions
            // can no longer be committed normally, which is the case the reply has to survive.
            controller.pause().saveInstanceState(new Bundle()).stop();
        } finally {
            leftTheApp.countDown();
        }
        assertTrue(Session.waitFor(() -> created[0]));
        assertTrue(Session.waitFor(() -> !sheet.isAdded()));
    }
}
