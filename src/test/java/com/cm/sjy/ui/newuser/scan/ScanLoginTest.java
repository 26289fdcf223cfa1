/*
 * Tests the QR flows started from the camera page, with user u1 logged in. scan feeds
 * CaptureActivity a result made of LOGIN_CODE_PROTOCOL followed by a code. It expects a
 * scanLoginToast request with that code, then builds ScanLoginAcvtivity from the intent that
 * follows. The tests then confirm, cancel, or meet an expired code. A result that starts with
 * LOGIN_CODE_PROTOCOL_2 instead goes straight to login/oauth/authorize with its query parameters
 * and opens no page.
 */
package com.cm.sjy.ui.newuser.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.CaptureActivity;
import com.cm.weixiangji.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scan the PC's login QR code and confirm the login on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Session.agreed();
        Session.loggedIn("u1");
        cloud = FakeServer.cloud();
        cloud.answer("scanLoginToast", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        cloud.answer("cancelScan", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
    }

    /** The camera page, opened from the device list, reads the PC's QR code (fed as the scanner reports it); the confirm page opens. */
    private org.robolectric.android.controller.ActivityController<ScanLoginAcvtivity> scan(String qtCode) {
        Robolectric.buildActivity(com.cm.sjy.ui.home.v3.DeviceListActivity.class).setup();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The result text is the prefix followed by the code, so "QT1" is appended to
        // LOGIN_CODE_PROTOCOL.
        capture.onScannerCompletion(new Result(CaptureActivity.LOGIN_CODE_PROTOCOL + qtCode, null, null, BarcodeFormat.QR_CODE), null, null);
        Intent[] next = new Intent[1];
        // shadowOf(capture) reads the intents that the capture activity itself started.
        assertTrue(Session.waitFor(() -> (next[0] = shadowOf(capture).getNextStartedActivity()) != null));
        assertEquals(ScanLoginAcvtivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(cloud.requests("scanLoginToast").get(0).query.contains("code=" + qtCode));
        // The controller is returned, not the activity, so a test can drive the page's lifecycle
        // later.
        return Robolectric.buildActivity(ScanLoginAcvtivity.class, next[0]).setup();
    }

    @Test
    public void confirmingLogsInThePc() {
        cloud.answer("scanLogin", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        ScanLoginAcvtivity page = scan("QT1").get();
        Screen.press(page.findViewById(R.id.btn_login_code));
        // Confirming sends scanLogin with the code in its query and finishes with RESULT_OK. No
        // cancelScan may be sent.
        assertTrue(Session.waitFor(page::isFinishing));
        assertTrue(cloud.requests("scanLogin").get(0).query.contains("code=QT1"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(cloud.requests("cancelScan").isEmpty());
    }

    @Test
    public void leavingWithoutConfirmingCancelsTheCode() {
        org.robolectric.android.controller.ActivityController<ScanLoginAcvtivity> controller = scan("QT2");
        // Cancel finishes the page at once. cancelScan is checked only after the controller has
        // run pause, stop and destroy.
        Screen.press(controller.get().findViewById(R.id.btn_cancel_login_code));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Session.waitFor(() -> cloud.requests("cancelScan").size() == 1));
        assertTrue(cloud.requests("cancelScan").get(0).query.contains("code=QT2"));
        assertTrue(cloud.requests("scanLogin").isEmpty());
    }

    /** The PC client's OAuth QR: its GET goes to the cloud that the server setting names, with the QR's parameters. */
    @Test
    public void oauthQrIsAnsweredAtTheCloud() {
        cloud.answer("login/oauth/authorize", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The query after the prefix is passed on, so state=PC1 must reach the cloud request's
        // query.
        capture.onScannerCompletion(new Result(CaptureActivity.LOGIN_CODE_PROTOCOL_2 + "?response_type=code&state=PC1", null, null, BarcodeFormat.QR_CODE), null, null);
        assertTrue(Session.waitFor(() -> !cloud.requests("login/oauth/authorize").isEmpty()));
        assertTrue(cloud.requests("login/oauth/authorize").get(0).query.contains("state=PC1"));
    }

    /** The OAuth QR's request is the whole answer to it: the scanner opens no "not a valid code" page and stays. */
    @Test
    public void oauthQrOpensNoScanErrorPage() {
        cloud.answer("login/oauth/authorize", "{\"code\":1,\"info\":\"\",\"data\":\"\"}");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onScannerCompletion(new Result(CaptureActivity.LOGIN_CODE_PROTOCOL_2 + "?response_type=code&state=PC2", null, null, BarcodeFormat.QR_CODE), null, null);
        assertTrue(Session.waitFor(() -> !cloud.requests("login/oauth/authorize").isEmpty()));
        // No intent is started and the capture page is not finishing, so the scanner stays open.
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertFalse(capture.isFinishing());
    }

    @Test
    public void expiredCodeIsTold() {
        // With a -1007 answer the page shows qr_code_invalid and still finishes.
        cloud.answer("scanLogin", "{\"code\":-1007,\"info\":\"expired\",\"data\":\"\"}");
        ScanLoginAcvtivity page = scan("QT3").get();
        Screen.press(page.findViewById(R.id.btn_login_code));
        assertTrue(Session.waitFor(() -> Screen.toasts().contains(page.getString(R.string.qr_code_invalid))));
        assertTrue(Session.waitFor(page::isFinishing));
    }
}
