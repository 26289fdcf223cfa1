/*
 * Drives the licence screen and the More page through Robolectric against a fake cloud server, and
 * checks both what the pages show and the request bodies they send. setUp resets the shared
 * Session state, pauses the choreographer, starts the cloud fake and the device fake, then marks
 * the terms as agreed and logs in as u1, so each test starts from the same signed-in state. Each
 * test registers the server's canned answers before it builds its activity, so the answers are
 * already in place when the page first asks.
 */
package com.cm.sjy.ui.openedition.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.MoreActivity;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The licences of the user's devices (list, look, refresh) and the service package card of a cloud+ device. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Frame callbacks stay paused, so choreographer frames do not run on their own between the
        // test's steps.
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        // The device-side fake is started too, but its handle is not kept, because these tests
        // only inspect cloud requests.
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
    }

    @Test
    public void licenceIsListedShownAndRefreshed() throws Throwable {
        Session.device("dev1");
        // The list answer holds one device, dev7, whose licence LIC-OLD the popup must show. The
        // refresh answer supplies LIC-NEW, which replaces it after the confirm dialog.
        cloud.answer("openpackage/license/list", Screen.ok(
                "{\"list\":[{\"deviceId\":\"dev7\",\"deviceName\":\"Living room\",\"serialNumber\":\"CMP0007\",\"license\":\"LIC-OLD\"}]}"));
        cloud.answer("openpackage/license/refresh", Screen.ok("{\"license\":\"LIC-NEW\"}"));
        Activity page = Robolectric.buildActivity(CertificateActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "Living room") != null));
        // The first list request must ask for page 1.
        assertTrue(cloud.requests("openpackage/license/list").get(0).body.contains("\"pageNo\":1"));
        assertNotNull(Screen.text(Screen.row(page, "Living room"), "CMP0007"));

        // The row's look button opens a popup whose txt_content shows the row's licence.
        Screen.press(Screen.row(page, "Living room").findViewById(R.id.certificate_look));
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.popup().findViewById(R.id.txt_content) != null));
        View popup = Screen.popup();
        TextView licence = popup.findViewById(R.id.txt_content);
        assertEquals("LIC-OLD", licence.getText().toString());

        Screen.press(popup.findViewById(R.id.btn_shuaxin));
        // Refresh first raises a dialog holding btn_update. Once that dialog is answered, the
        // popup's text changes to the refreshed licence.
        assertTrue(Session.waitFor(() -> Screen.dialog(R.id.btn_update) != null));
        Screen.answerDialog(null);
        assertTrue(Session.waitFor(() -> "LIC-NEW".equals(licence.getText().toString())));
        // The refresh names the listed device dev7, not the session's current device dev1.
        assertTrue(cloud.requests("openpackage/license/refresh").get(0).body.contains("\"deviceId\":\"dev7\""));
    }

    @Test
    public void cloudPlusDeviceWithoutPackageOffersTheShop() throws Throwable {
        Session.device("dev1").deviceSN = "CMP0001";
        // The package-state answer carries code 40035 with info "not open" for CMP0001, the serial
        // set on the session device. With this answer the More page must show the open action.
        cloud.answer("openpackage/getPackageState", "{\"code\":40035,\"info\":\"not open\",\"data\":{\"sn\":\"CMP0001\"}}");
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> !cloud.requests("openpackage/getPackageState").isEmpty()
                && Screen.shown(more, R.id.taocan_to_open_action) != null));
        android.view.View open = more.findViewById(R.id.taocan_to_open_action);
        assertTrue(open.isShown());
        Screen.press(open);
        // Pressing the action starts WebViewActivity. Its WEB_VIEW_URL is the cloud fake's base
        // URL plus the package index page, with the session device id dev1 as a query parameter.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(cloud.url() + "/openpackage/index.html?deviceId=dev1", web.getStringExtra("WEB_VIEW_URL"));
    }
}
