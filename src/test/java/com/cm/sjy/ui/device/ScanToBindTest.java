/*
 * Each scan test feeds text to CaptureActivity.onScannerCompletion and follows the intent it
 * starts into QRCodeResultActiviy. That page shows the serial number, and its bind button sends
 * device/bindDeviceV2 to the cloud. The answer decides the outcome: BIND_OWNER_SUCCESS shows one
 * result title and BIND_APPLY_SUCCESS another, while error 4008 only toasts and keeps the bind
 * button. A FaceToFaceBind text instead sends bindUserDeviceInFF to the device server, shows a
 * success layout and adds the device to WorkApp.deviceLists.
 */
package com.cm.sjy.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.qrcode.QRCodeResultActiviy;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a device by scanning its QR or an invitation QR, and the joiner's side of face-to-face
 * binding. The camera is a stand-in: the scan result is fed as the scanner's
 * completion callback would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToBindTest {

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
        // The capture page is set up in every scan, so the camera permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // devices an earlier test of this class bound
        WorkApp.deviceLists.clear();
        // Stored device models are removed as well as the in-memory list, so both start empty.
        WorkApp.getWXJMediaDb().delete(com.cm.sjy.model.DeviceModel.class);
    }

    /** Scans the text and opens the page the scanner hands it to. */
    private Activity scan(String text) {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ((CaptureActivity) capture).onScannerCompletion(new Result(text, null, null, BarcodeFormat.QR_CODE), null, null);
        // The scanner must hand its result to QRCodeResultActiviy; any other target fails here.
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(QRCodeResultActiviy.class.getName(), next.getComponent().getClassName());
        // The result page is built from the captured intent, so its extras are the ones the scan
        // produced.
        return Robolectric.buildActivity(QRCodeResultActiviy.class, next).setup().get();
    }

    private String shown(Activity activity, int id) {
        // Reads the text currently shown by the TextView with this id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theEmptyDeviceListOpensTheScannerAndADeviceQrBindsItsOwner() throws Throwable {
        // An empty device list, opened with userIn true, must show the empty state's scan button.
        cloud.answer("device/getDeviceList", Screen.ok("{\"deviceList\":[]}"))
                .answer("device/bindDeviceV2", Screen.ok("{\"type\":\"BIND_OWNER_SUCCESS\"}"));
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, new Intent().putExtra("userIn", true)).setup().get();
        assertTrue(Session.waitFor(() -> list.findViewById(R.id.device_list_empty_btn_scan).isShown()));
        Screen.press(list.findViewById(R.id.device_list_empty_btn_scan));
        // The wait only peeks at the started intent, so getNextStartedActivity below still finds
        // it.
        Session.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(CaptureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A bare serial number is bound as it is; the BIND_OWNER_SUCCESS answer leads to the
        // device_add_result_yyz_title text.
        Activity bind = scan("CM300000009");
        assertEquals("CM300000009", shown(bind, R.id.bind_device_sn));
        Screen.press(bind.findViewById(R.id.btn_bind));
        assertTrue(Session.waitFor(() -> bind.findViewById(R.id.device_result_tips_txt) != null
                && bind.findViewById(R.id.device_result_tips_txt).isShown()));
        assertTrue(cloud.requests("device/bindDeviceV2").get(0).body.contains("CM300000009"));
        assertEquals(MethodUtils.getString(R.string.device_add_result_yyz_title), shown(bind, R.id.device_result_tips_txt));
    }

    @Test
    public void anInvitationQrSendsABindApplication() throws Throwable {
        cloud.answer("device/bindDeviceV2", Screen.ok("{\"type\":\"BIND_APPLY_SUCCESS\"}"));
        // For an invitation, the shareDevice query value becomes both the serial shown and the one
        // sent to the cloud.
        Activity bind = scan("https://www.app.example/app/invite?shareDevice=CM300000007");
        assertEquals("CM300000007", shown(bind, R.id.bind_device_sn));
        Screen.press(bind.findViewById(R.id.btn_bind));
        assertTrue(Session.waitFor(() -> bind.findViewById(R.id.device_result_tips_txt) != null
                && bind.findViewById(R.id.device_result_tips_txt).isShown()));
        assertTrue(cloud.requests("device/bindDeviceV2").get(0).body.contains("CM300000007"));
        assertEquals(MethodUtils.getString(R.string.device_add_result_syz_title), shown(bind, R.id.device_result_tips_txt));
    }

    @Test
    public void aDeviceAlreadyAskedForOnlyTellsSo() throws Throwable {
        // Code 4008 must end in the add_device_success_is_use toast, with the page still on its
        // bind form.
        cloud.answer("device/bindDeviceV2", Screen.fail(4008, "applied"));
        Activity bind = scan("CM300000007");
        Screen.press(bind.findViewById(R.id.btn_bind));
        assertTrue(Session.waitFor(() -> !cloud.requests("device/bindDeviceV2").isEmpty()));
        // The wait's result is ignored; the assert below reports the mismatch if the toast never
        // matches.
        Session.waitFor(() -> MethodUtils.getString(R.string.add_device_success_is_use).equals(Screen.toast()));
        assertEquals(MethodUtils.getString(R.string.add_device_success_is_use), Screen.toast());
        assertTrue(bind.findViewById(R.id.btn_bind).isShown());
    }

    @Test
    public void anUnknownQrShowsTheScanTip() {
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ((CaptureActivity) capture).onScannerCompletion(new Result("hello", null, null, BarcodeFormat.QR_CODE), null, null);
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(QRCodeResultActiviy.class.getName(), next.getComponent().getClassName());
        // Unrecognised text is still handed on, with page extra 1, and the capture page finishes.
        assertEquals(1, next.getIntExtra("QRCodeResultActiviy_PAGE", 0));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aFaceToFaceQrBindsStraightThroughTheDeviceInIt() throws Throwable {
        // The device answers the face-to-face bind with device id d9, serial CM300000009 and an
        // owner name.
        device.command("bindUserDeviceInFF", Screen.ok("{\"deviceId\":\"d9\",\"deviceSN\":\"CM300000009\",\"accessId\":\"u1\",\"deviceOwnerName\":\"Box Nine\"}"));
        Activity bind = scan("FaceToFaceBind://{\"deviceId\":\"d9\",\"ownerId\":\"owner\",\"locationIp\":\"127.0.0.1\",\"port\":\"8081\","
                + "\"uuid\":\"auth-1\",\"protocol\":\"0\",\"deviceSN\":\"CM300000009\"}");
        assertTrue(Session.waitFor(() -> !device.commands("bindUserDeviceInFF").isEmpty()));
        String body = device.commands("bindUserDeviceInFF").get(0).body;
        assertTrue(body, body.contains("\"uuid\":\"auth-1\"") && body.contains("\"deviceId\":\"d9\""));
        // The latest dialog is captured once, and the wait then checks its layout_success view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(Session.waitFor(() -> dialog.findViewById(R.id.layout_success).isShown()));
        // The bound device must now be in the in-memory device list, found by its serial.
        assertTrue(WorkApp.deviceLists.stream().anyMatch(d -> "CM300000009".equals(d.deviceSN)));
    }
}
