/*
 * Walks the authorised-device manager under Robolectric. It opens the manager from the benefits
 * page, exports the first list to a file, then unbinds a device from the second list. The fake
 * cloud tells the two lists apart by the cmdName in the request body and returns tab-separated
 * text for the export. It also records each request, so the test can check the method and body.
 * The export is checked on disk under the CMFileUtils download folder.
 */
package com.cm.sjy.ui.more.authmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.more.other.BenefitsAndAuthActivity;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device authorisation list: unauthorised devices exported to an .xls file, an authorised one unbound. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void exportsUnauthorisedAndUnbindsAuthorised() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        // Bodies with cmdName noAllow get Kitchen box (CM20009); every other list request gets
        // Study box (CM30002), so each tab shows one known row.
        cloud.answer("device/authManagerList", request -> request.body.contains("\"cmdName\":\"noAllow\"")
                ? Screen.ok("{\"totalNum\":1,\"list\":[{\"deviceName\":\"Kitchen box\",\"serialNumber\":\"CM20009\"}]}")
                : Screen.ok("{\"totalNum\":1,\"list\":[{\"deviceName\":\"Study box\",\"serialNumber\":\"CM30002\"}]}"));
        // Raw text rather than a JSON envelope; the saved file is later searched for CM20009.
        cloud.answer("device/outputDevice", "name\tsn\nKitchen box\tCM20009\n");
        cloud.answer("device/authRemove", Screen.ok("{}"));

        // More tab → Benefits and authorisation → Authorized devices
        Activity other = Robolectric.buildActivity(BenefitsAndAuthActivity.class).setup().get();
        Screen.click(other, app.getString(R.string.auth_manager));
        // The click only records an intent; the test checks its target and then builds the
        // activity from that same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthManagerActivity.class.getName(), next.getComponent().getClassName());
        Activity auth = Robolectric.buildActivity(AuthManagerActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(auth, "Kitchen box") != null));

        Screen.guardsOpen();
        // The export starts from the item_edit menu entry, and the dialog that follows is what the
        // test waits on before looking at disk.
        shadowOf(auth).clickMenuItem(R.id.item_edit);
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("GET", cloud.requests("device/outputDevice").get(0).method);
        // Exactly one entry is expected, so any file already in that folder would fail the count.
        File[] saved = new File(com.cm.sjy.utils.CMFileUtils.SDPATH_SHOW_DOWNLOAD + "device").listFiles();
        assertEquals(1, saved.length);
        // The name must start with Tester and end with ).xls; the part in between is not checked.
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("Tester") && saved[0].getName().endsWith(").xls"));
        // Read as UTF-8; only the serial is looked for, not the layout.
        assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("CM20009"));
        ShadowDialog.getLatestDialog().dismiss();

        // The second page of the first ViewPager holds the authorised list.
        Screen.all(auth.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        assertTrue(Session.waitFor(() -> Screen.row(auth, "Study box") != null));
        Screen.press(Screen.row(auth, "Study box").findViewById(R.id.item_auth_device_unbind));
        Screen.answerDialog(null);
        assertTrue(Session.waitFor(() -> !cloud.requests("device/authRemove").isEmpty()));
        // The serial is sent inside a one-element JSON array.
        assertTrue(cloud.requests("device/authRemove").get(0).body.contains("[\"CM30002\"]"));
        assertTrue(Session.waitFor(() -> app.getString(R.string.auth_manager_unbind_success).equals(Screen.toast())));
    }
}
