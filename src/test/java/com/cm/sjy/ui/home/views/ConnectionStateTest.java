/*
 * Covers four outcomes of Home's connection to a box: direct LAN, through the cloud, offline, and
 * barred from remote access. Each test starts from the same state set up in setUp: a logged-in
 * user, a type 2 box d1 with ports and remote access allowed, connection singletons reset and
 * aimed at d1, and both fakes answering getDeviceInfo2. Tests differ only in which fake answers
 * the LAN connection or the cloud isOnline check. The title text, its color, or a dialog then
 * shows the result.
 */
package com.cm.sjy.ui.home.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Home keeps the device connection up (LAN, else through the cloud) and shows its state under the title. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class ConnectionStateTest {

    private FakeServer cloud;
    private FakeServer device;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Choreographer frames stay paused for every test of the class.
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        device = FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel box = Session.device("d1");
        box.deviceSN = "CM200000001";
        box.setType(2);
        box.setDevicePermission(1);
        box.portInfo = "{\"hport\":8080,\"hsport\":8081}";
        box.wanStatus = 0;
        box.disExtranetAccess = 0;
        // the connection state an earlier test of this class left
        org.robolectric.util.ReflectionHelpers.setStaticField(com.cm.sjy.p2p.InfoTransLogic.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.cm.sjy.ui.home.v3.DeviceManager.class, "instance", null);
        // This must follow the reset, since a target set on the old instance would be dropped with
        // it.
        com.cm.sjy.p2p.InfoTransLogic.getInstance().setTarget("d1");
        device.command("getDeviceInfo2", Screen.ok("{}"));
        cloud.command("getDeviceInfo2", Screen.ok("{}"));
    }

    private Activity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean titleSays(Activity home, int text) {
        TextView title = home.findViewById(R.id.txt_title_des);
        // Compares the title with the resource string as MethodUtils resolves it; a missing view
        // counts as no match.
        return title != null && MethodUtils.getString(text).contentEquals(title.getText());
    }

    @Test
    public void onTheDevicesLanHomeTalksToItDirectlyAndSaysLan() {
        Session.wifi();
        // This answer on the device fake is the only difference from the cloud case that follows.
        device.command("connection", Screen.ok("{}"));
        Activity home = home();
        assertTrue(Session.waitFor(() -> titleSays(home, R.string.home_device_connect_state_n_net)));
        assertTrue(Session.waitFor(() -> !device.commands("getDeviceInfo2").isEmpty()));
    }

    @Test
    public void awayFromTheLanHomeGoesThroughTheCloudAndSaysRemote() {
        Session.wifi(); // another network: the device doesn't answer the LAN probe
        cloud.answer("device/isOnline", Screen.ok("{}"));
        Activity home = home();
        assertTrue(Session.waitFor(() -> titleSays(home, R.string.home_device_connect_state_w_net)));
        // The device fake still records the LAN connect request.
        assertFalse(device.requests("device/connect").isEmpty());
        assertTrue(Session.waitFor(() -> !cloud.commands("getDeviceInfo2").isEmpty()));
        // No getDeviceInfo2 went to the box directly.
        assertTrue(device.commands("getDeviceInfo2").isEmpty());
    }

    @Test
    public void aDeviceNeitherNearNorOnlineIsShownOffline() {
        cloud.answer("device/isOnline", Screen.fail(2, "offline"));
        Activity home = home();
        assertTrue(Session.waitFor(() -> titleSays(home, R.string.home_device_connect_state_offline)));
        TextView title = home.findViewById(R.id.txt_title_des);
        // Offline also turns the title red.
        assertEquals(MethodUtils.getColor(R.color.red), title.getCurrentTextColor());
    }

    @Test
    public void aDeviceBarringRemoteAccessSendsTheUserToTheDeviceList() {
        cloud.answer("device/isOnline", "{\"code\":20102,\"info\":\"barred\",\"data\":{\"disExtranetAccess\":1}}");
        Activity home = home();
        String barred = "设备拥有者开启了禁止外网访问！"; // the app's own words
        assertTrue(Session.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && Screen.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), barred) != null));
        // Confirms the dialog with the app's OK text.
        Screen.pressInDialog(MethodUtils.getString(R.string.ok_string));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Skips other started activities, including intents without a component, until one is
        // aimed at DeviceListActivity; if none match, the loop ends with null.
        while (next != null && !DeviceListActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
    }
}
