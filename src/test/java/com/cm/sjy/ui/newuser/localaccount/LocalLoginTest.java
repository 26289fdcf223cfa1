/*
 * Tests the local (LAN) account flow of the login screens under Robolectric, with the device's
 * HTTP commands answered by a FakeServer. One test goes from the phone login page through the help
 * page to the UDP search, and feeds that search a datagram sent from a socket on the loopback
 * address. The other two tests set up the found device through loginPageFor and submit a password.
 * They then check what the device received and what LocalLoginHelper and WorkApp hold afterwards.
 * setUp resets the Session and creates a new device server before each test.
 */
package com.cm.sjy.ui.newuser.localaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.utils.MethodUtils;

import com.cm.sjy.service.CoreService;
import com.cm.sjy.service.DeviceSearchService;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.NoWebRtc;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.newuser.login.LoginActivity;
import com.cm.sjy.utils.UDPHelper;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Log in on the LAN only, with the local account of a device found by the UDP search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoWebRtc.class, instrumentedPackages = "org.webrtc")
public class LocalLoginTest {

    /**
     * Created new in setUp. Its URL port goes into the hport value of the found-device data, which
     * is how the app's local requests reach it.
     */
    private FakeServer device;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        Session.agreed();
        device = FakeServer.device();
    }

    /**
     * Returns the next activity intent the app started. The one-element array lets the lambda hand
     * back the intent it found, because a lambda may only capture effectively final locals.
     * getNextStartedActivity removes the intent it returns, so the value has to be kept from the
     * call that sees it.
     */
    private static Intent next() {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    @Test
    public void theSearchListsTheDeviceThatAnswersOnTheLan() throws Exception {
        // The phoneLogin extra opens LoginActivity on its phone-login form, which carries the
        // local-login button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("phoneLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Session.service(CoreService.class);
        Session.waitFor(() -> login.findViewById(R.id.btn_local_login) != null);
        Screen.press(login.findViewById(R.id.btn_local_login));
        // Robolectric records started activities without launching them, so the intent from the
        // button press is used to build the local account page here.
        LocalAccountActivity local = Robolectric.buildActivity(LocalAccountActivity.class, next()).setup().get();
        // first use: the help page, then on to the search
        Session.waitFor(() -> local.getTopFragment() instanceof LocalAccountHelpFm);
        // Here back leaves the help page for the search fragment instead of closing the activity.
        Screen.press(local.findViewById(R.id.toolbar_back));
        assertTrue(Session.waitFor(() -> local.getTopFragment() instanceof LocalUdpSearchDeviceFm));
        // The search service is started by hand with start id 1. UDPHelper's socket must be
        // running before its port can be read below.
        Robolectric.buildService(DeviceSearchService.class).create().startCommand(0, 1);
        assertTrue(Session.waitFor(() -> UDPHelper.getInstance().isRunning()));
        // The reply's hport is the device server's port, so a server on port 41000 gives
        // {"hport":41000}. localAT names the local account.
        String reply = "{\"protocol\":2,\"portInfo\":{\"hport\":" + java.net.URI.create(device.url()).getPort()
                + "},\"deviceId\":\"D9\",\"deviceSn\":\"CM3A0001\",\"deviceName\":\"Home box\",\"localAT\":\"admin\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes the sending socket. The datagram goes to loopback, at the port
        // UDPHelper's socket is bound to.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"),
                    UDPHelper.getInstance().getUDPSocket().getLocalPort()));
        }
        // The row for the device name has to appear, and the serial from the reply has to show
        // inside that same row.
        assertTrue(Session.waitFor(() -> Screen.row(local, "Home box") != null));
        assertTrue(Screen.text(Screen.row(local, "Home box"), "CM3A0001") != null);
    }

    /**
     * The password page that connecting to a found device opens (no saved local login yet), with
     * the phone on the device's Wi-Fi; the device answers the app's reachability check.
     */
    private LocalAccountActivity loginPageFor(String deviceId) {
        // The device answers connection with code 1, the success code in these replies. The same
        // DeviceModel is given to both WorkApp and LocalLoginHelper.
        Session.wifi();
        device.command("connection", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        InfoTransLogic.getInstance().setTarget(deviceId);
        DeviceModel found = new DeviceModel();
        found.setDeviceId(deviceId);
        found.deviceSN = "CM3A0001";
        found.setLocalAT("admin");
        found.portInfo = "{\"hport\":" + java.net.URI.create(device.url()).getPort() + "}";
        WorkApp.setDeviceModel(found);
        LocalLoginHelper.getInstance().setDeviceModel(found);
        // DATA set to 1 opens the page on its password form, which is why the code waits for
        // et_pwd and not for the help fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalAccountActivity.class).putExtra("DATA", 1);
        LocalAccountActivity page = Robolectric.buildActivity(LocalAccountActivity.class, intent).setup().get();
        Session.waitFor(() -> page.findViewById(R.id.et_pwd) != null);
        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret1");
        Screen.press(page.findViewById(R.id.btn_login));
        return page;
    }

    @Test
    public void localAccountLogsInOnTheDeviceOnly() throws Exception {
        String answer = "{\"code\":1,\"info\":\"\",\"data\":{\"devCookie\":\"DC1\",\"appKey\":\"AK1\","
                + "\"userModel\":{\"accessId\":\"L1\",\"userName\":\"admin\"}}}";
        // The answer is registered before loginPageFor, because that helper already presses login.
        device.command("userLoginDev", answer);
        LocalAccountActivity page = loginPageFor("D9");
        // A finishing page marks success. The body must carry the local user and the password
        // transformed by string2Sha1AndUpper, not secret1 itself.
        assertTrue(Session.waitFor(page::isFinishing));
        String body = device.commands("userLoginDev").get(0).body;
        assertTrue(body, body.contains("\"localUser\":\"admin\"") && body.contains(MethodUtils.string2Sha1AndUpper("secret1")));
        assertTrue(LocalLoginHelper.getInstance().isLocalLoginNoWebLogin());
        // DC1 and L1 are taken straight from the answer's devCookie and userModel.accessId.
        assertEquals("DC1", LocalLoginHelper.getInstance().getDevCookies());
        assertEquals("L1", WorkApp.accessId);
        assertEquals("admin", LocalLoginHelper.getInstance().loadLoginInfo().a);
    }

    @Test
    public void wrongLocalPasswordIsToldAndStaysLoggedOut() throws Exception {
        // With code -2 the page must show local_login_failure2, stay open and leave isAppLogin
        // false.
        String answer = "{\"code\":-2,\"info\":\"bad\",\"data\":\"\"}";
        device.command("userLoginDev", answer);
        LocalAccountActivity page = loginPageFor("D9");
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(page.getString(R.string.local_login_failure2))));
        assertTrue(!page.isFinishing());
        assertTrue(!LocalLoginHelper.getInstance().isAppLogin());
    }
}
