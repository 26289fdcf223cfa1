/*
 * Checks how the app picks a route to the current device and what it sends on that route, using
 * two FakeServer instances: one where the build points the app's cloud, one where it points the
 * device. setUp leaves a logged-in account with device d1 selected and both servers answering
 * getDiskList, so each test only changes how the device can be reached. The first two tests send
 * one command and look at which server got it and with which session header; the last two drive
 * InfoTransLogic's connection check and read the state it settles on.
 */
package com.cm.sjy.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.CMDeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** How the app reaches the current device (InfoTransLogic) and where its commands then go (HttpBus). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class ConnectionStatesTest {

    /**
     * FakeServer keeps one listening server per port for the whole run and hands it to the newest
     * instance, so each setUp starts with empty request lists.
     */
    private FakeServer cloud;
    private FakeServer device;
    private DeviceModel current;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        device = FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        // no device left connected by an earlier test (the connection logic is app-wide)
        InfoTransLogic.getInstance().cancelConnect("d1");
        InfoTransLogic.getInstance().reSetConnectState(false);
        current = Session.device("d1");
        current.deviceSN = "CMP0001";
        // the account's session, as a login leaves it
        RuntimeEnvironment.getApplication().getSharedPreferences("cookie_share", 0).edit()
                .putInt("cookie_size", 1).putString("cookie_key1", "wxj.sid=s%3Aabc.sig").commit();
        // Both servers give the same empty answer, so the tests tell the two routes apart only by
        // which server recorded the command.
        cloud.command("getDiskList", Screen.ok("{\"list\":[]}"));
        device.command("getDiskList", Screen.ok("{\"list\":[]}"));
    }

    /**
     * Sends one getDiskList through HttpBus with no callback and returns once either server has
     * recorded it; the wait's result is ignored, so a command that never arrives shows up as an
     * empty list in the checks that follow.
     */
    private void command() {
        HttpBus.getInstance().startHttpDirectTransfer(HttpJsonData.getWXJBaseReqProtocol("getDiskList", null), null);
        Session.waitFor(() -> !cloud.commands("getDiskList").isEmpty() || !device.commands("getDiskList").isEmpty());
    }

    @Test
    public void aDeviceOnTheLanIsAskedDirectlyWithItsOwnSession() {
        LocalLoginHelper.getInstance().setDevCookies("dev-session");
        // The device must be found on the LAN before sending, so the command below takes the
        // direct route.
        assertTrue(Session.near(device));
        command();
        assertTrue("nothing goes through the cloud", cloud.commands("getDiskList").isEmpty());
        FakeServer.Request sent = device.commands("getDiskList").get(0);
        // Both routes end in device/directTransfer.json; the cloud's path also carries api/v2,
        // which is why the remote test checks the longer ending.
        assertTrue(sent.path, sent.path.endsWith("device/directTransfer.json"));
        assertEquals("dev-session", sent.headers.get("devCookie").get(0));
    }

    @Test
    public void aRemoteDeviceIsAskedThroughTheCloudWithTheAccountsSession() {
        assertTrue(Session.online(cloud));
        command();
        assertTrue(device.commands("getDiskList").isEmpty());
        FakeServer.Request sent = cloud.commands("getDiskList").get(0);
        assertTrue(sent.path, sent.path.endsWith("api/v2/device/directTransfer.json"));
        // The cloud route must carry the account session that setUp wrote into cookie_share, not
        // the device session.
        assertEquals(NetParams.cookies(), sent.headers.get("Cookie").get(0));
    }

    @Test
    public void aDeviceBarringRemoteAccessIsOfflineAwayFromHome() {
        assertTrue(Session.online(cloud));
        // Counts the cloud's isOnline probes so far; any rise after the device bars remote access
        // would mean the app still asked the cloud about it.
        int probes = cloud.requests("device/isOnline").size();
        current.disExtranetAccess = 1;
        // the app's next check of the connection (it checks again on each return to the home page)
        assertTrue(Session.waitFor(() -> {
            InfoTransLogic.getInstance().checkDeviceIsNear();
            return InfoTransLogic.getInstance().isOffLine();
        }));
        assertTrue(!CMDeviceUtils.isOnline());
        // The condition never holds, so this waits out Session.waitFor's whole span and lets
        // pending work run before the probe count is compared.
        Session.waitFor(() -> false);
        assertEquals("no probe of the device through the cloud", probes, cloud.requests("device/isOnline").size());
    }

    @Test
    public void aLanProbeSayingRemoteAccessIsBarredDropsTheConnection() {
        // The device answers the LAN connection probe with failure code 20102, which the app is
        // expected to read as remote access being barred.
        device.command("connection", Screen.fail(20102, "remote access is off"));
        Session.wifi();
        InfoTransLogic.getInstance().setTarget("d1");
        InfoTransLogic.getInstance().checkDeviceIsNear();
        // The check drops the target asynchronously, so the test waits for it to become null, then
        // expects disExtranetAccess set to 1 and the device no longer near.
        assertTrue(Session.waitFor(() -> InfoTransLogic.getInstance().getMainCurTarget() == null));
        assertEquals(1, current.disExtranetAccess);
        assertTrue(!InfoTransLogic.getInstance().isNear());
    }
}
