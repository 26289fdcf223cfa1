package com.cm.sjy.ui.device.manager.sharedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.ui.users.UsersManagerActivity;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** The owner shows the face-to-face QR, and invites a user with the device's invitation QR. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class ShareDeviceTest {

    private FakeServer cloud;
    private FakeServer device;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        device = FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel box = Session.device("d1");
        box.deviceSN = "CM200000001";
        box.setDevicePermission(1);
        box.setType(2);
        box.protocol = 0;
        box.setLocationIp("192.168.1.20");
        box.portInfo = "{\"hport\":8080,\"hsport\":8081}";
    }

    /** The text of the QR code the page shows, or null while it shows none. */
    private static String qr(Activity page) {
        // Returns null while the logo shows no BitmapDrawable, so Session.waitFor keeps polling
        // until the QR is drawn.
        if (!(((ImageView) page.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.logo)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills this row-major array with one ARGB value per pixel, using w as the
        // stride.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // TRY_HARDER makes ZXing search more thoroughly. Any decode failure counts as no QR
            // yet, so a half-drawn or placeholder image also gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception notAQrCode) {
            return null;
        }
    }

    /** The cloud's invitation QR answer (getInviteQrcode, or getDeviceQrcode for app versions up to 637). */
    private void invitation(String answer) {
        // Both endpoints get one answer, so the tests hold whichever endpoint the app's version
        // picks. answer returns the server, which lets the calls chain.
        cloud.answer("device/getInviteQrcode", answer).answer("device/getDeviceQrcode", answer);
    }

    /** The users page shows its tabs (the add action acts on the chosen tab). */
    private static boolean usersPageShown(Activity users) {
        // Any shown XTabLayout in the window counts, since the add action waits for the tabs.
        for (XTabLayout tabs : Screen.all(users.getWindow().getDecorView(), XTabLayout.class)) {
            if (tabs.isShown()) return true;
        }
        return false;
    }

    private Activity follow(Activity from) {
        Intent next = Session.started(from, DMBaseBottomActivity.class);
        assertNotNull(next);
        return Robolectric.buildActivity(DMBaseBottomActivity.class, next).setup().get();
    }

    @Test
    public void onTheDevicesLanTheOwnerShowsAFaceToFaceQr() throws Exception {
        // The device, not the cloud, answers faceToFaceAuth with uuid auth-9, which should come
        // back inside the QR.
        device.command("faceToFaceAuth", Screen.ok("{\"uuid\":\"auth-9\"}"));
        assertTrue(Session.near(device));
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(more, more.getString(R.string.share_device_face_to_face)) != null));
        Screen.click(more, more.getString(R.string.share_device_face_to_face));
        Activity page = follow(more);
        assertTrue(Session.waitFor(() -> qr(page) != null));
        // asked of the device itself, on the LAN
        assertEquals(1, device.commands("faceToFaceAuth").size());
        String text = qr(page);
        assertTrue(text, text.startsWith("FaceToFaceBind://"));
        JSONObject data = new JSONObject(text.substring("FaceToFaceBind://".length()));
        assertEquals("auth-9", data.getString("uuid"));
        assertEquals("d1", data.getString("deviceId"));
        assertEquals("CM200000001", data.getString("deviceSN"));
        assertEquals("192.168.1.20", data.getString("locationIp"));
        assertEquals("8080", data.getString("port")); // the plain-http port, as protocol 0 asks
        assertEquals(0, data.getInt("protocol"));
    }

    @Test
    public void theUsersPageShowsTheInvitationQr() throws Exception {
        invitation(Screen.ok("{\"qrcodeUrl\":\"https://www.app.example/invite?shareDevice=CM200000001\"}"));
        Activity users = Robolectric.buildActivity(UsersManagerActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> usersPageShown(users)));
        Screen.guardsOpen();
        // The users page's select_item menu entry starts the invitation page, which follow then
        // builds.
        shadowOf(users).clickMenuItem(R.id.select_item);
        Activity page = follow(users);
        assertTrue(Session.waitFor(() -> qr(page) != null));
        assertEquals("https://www.app.example/invite?shareDevice=CM200000001", qr(page));
        // Checks the page shows the add_person text, by finding a view with that text and reading
        // it back.
        assertEquals(page.getString(R.string.add_person), Screen.text(page.getWindow().getDecorView(), page.getString(R.string.add_person)).getText().toString());
    }

    @Test
    public void aFailedInvitationOffersARetry() throws Exception {
        // A failed answer with code 3 and info "busy"; the test expects that info as the toast
        // text.
        invitation(Screen.fail(3, "busy"));
        Activity users = Robolectric.buildActivity(UsersManagerActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> usersPageShown(users)));
        Screen.guardsOpen();
        shadowOf(users).clickMenuItem(R.id.select_item);
        Activity page = follow(users);
        // The retry button becomes visible only after the failed fetch.
        assertTrue(Session.waitFor(() -> page.findViewById(R.id.btn).isShown()));
        assertEquals("busy", Screen.toast());
        // The ok answer is registered before the retry press, so the second fetch succeeds.
        invitation(Screen.ok("{\"qrcodeUrl\":\"https://www.app.example/invite?shareDevice=CM200000001\"}"));
        Screen.press(page.findViewById(R.id.btn));
        assertTrue(Session.waitFor(() -> qr(page) != null));
        // Two requests counted under "Qrcode": the failed one and the retry.
        assertEquals(2, cloud.requests("Qrcode").size());
    }
}
