/*
 * Opens the main page as if the user had just switched to device dev1. Checks that the notice from
 * the fake cloud pops up and that the request names the device. A second request, triggered
 * through the event bus, must not pop the same notice again. Popups are read through the
 * application's shadow, and the latest one is compared by identity.
 */
package com.cm.sjy.ui.home.logic;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After switching device the main page asks the cloud for pending notices and pops each up once. */
@RunWith(RobolectricTestRunner.class)
public class StartNoticesTest {

    @Test
    public void noticeOfTheSwitchedDeviceShowsOnce() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
        // The answer holds a single notice, message id 41, whose text the popup must show.
        cloud.answer("message/msgShowMsgList", Screen.ok(
                "{\"hasApply\":false,\"list\":[{\"msgType\":5,\"msg\":\"You now own this device\",\"msgIdList\":[41]}]}"));

        // The CHOOSE_DEVICE_TO_MAIN extra marks the launch as following a device switch.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("CHOOSE_DEVICE_TO_MAIN", true)).setup();
        assertTrue(Session.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                && Screen.text(shadowOf(app).getLatestPopupWindow().getContentView(), "You now own this device") != null));
        assertTrue(cloud.requests("message/msgShowMsgList").get(0).body.contains("\"deviceId\":\"dev1\""));
        PopupWindow shown = shadowOf(app).getLatestPopupWindow();

        // the next switch asks again, but the same notice is not shown twice
        EventBus.getDefault().postSticky(new UPushMsgHandler.OnShowMsgListEvent());
        assertTrue(Session.waitFor(() -> cloud.requests("message/msgShowMsgList").size() == 2));
        // Lets pending work finish so that any second popup would have appeared before the
        // identity check.
        Session.waitFor(() -> false);
        // The same instance as before means no new popup was shown for the repeated notice.
        assertSame(shown, shadowOf(app).getLatestPopupWindow());
    }
}
