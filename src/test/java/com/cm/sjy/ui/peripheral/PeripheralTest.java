/*
 * Checks the device's external-storage list, reached from the Home USB tile, with the cloud fake
 * answering the getOutsideDir command. peripherals() builds a bare host activity, presses the
 * tile's root view, checks that the tile started PeripheralListActivity and then builds that
 * activity from the same intent, so each test reaches the list the way the tile opens it. setUp
 * leaves a logged-in session whose device dev1 has serial CM20001.
 */
package com.cm.sjy.ui.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.home.views.ViewHomeUsbHdmiLayout;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home USB tile lists the device's USB disk and SD card; a row opens its files. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralTest {

    /**
     * Activities started from a view are recorded on the application's shadow, so started intents
     * are read from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1").deviceSN = "CM20001";
    }

    private Activity peripherals() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The tile is created directly in the plain host with null attributes, not inflated from a
        // home layout.
        Screen.press(new ViewHomeUsbHdmiLayout(home, null).findViewById(R.id.root));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PeripheralListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PeripheralListActivity.class, next).setup().get();
    }

    @Test
    public void disksAreListedAndOpen() {
        // Three entries are returned: a USB disk with an empty name (type 1), an SD card named
        // Card (type 2), and a type 4 entry that the list must leave out.
        cloud.command("getOutsideDir", Screen.ok("{\"listPath\":["
                + "{\"name\":\"\",\"type\":1,\"filePath\":\"/storage/usb1\",\"totalCapacity\":8000,\"freeCapacity\":3000},"
                + "{\"name\":\"Card\",\"type\":2,\"filePath\":\"/storage/sd1\",\"totalCapacity\":4000,\"freeCapacity\":1000},"
                + "{\"name\":\"Odd\",\"type\":4,\"filePath\":\"/storage/x\"}]}"));
        Activity list = peripherals();
        assertTrue(Session.waitFor(() -> Screen.row(list, "Card") != null));
        assertNull(Screen.row(list, "Odd"));
        // Listing both kinds also sets the USB and SD flags on the shared external-device state.
        assertTrue(CMDeviceUtils.getExternalDevice().UStatus && CMDeviceUtils.getExternalDevice().SDStatus);

        // The unnamed USB disk is shown under the string_usb2 label, so that label is clicked to
        // reach it.
        Screen.click(list, app.getString(R.string.string_usb2));
        Intent files = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteFileActivity.class.getName(), files.getComponent().getClassName());
        ClassficationBean disk = (ClassficationBean) files.getSerializableExtra("getFileListFromClassType");
        // The file page gets class type 11 and the path with its /storage prefix cut off:
        // /storage/usb1 becomes /usb1.
        assertEquals(11, disk.getClassficationType());
        assertEquals("/usb1", disk.getPathName());
    }

    @Test
    public void noPermissionShowsTheNoPermissionPage() {
        // With code 2102 from the device, the page must show the no-permission empty text and no
        // disk row.
        cloud.command("getOutsideDir", "{\"code\":2102,\"info\":\"no\",\"data\":{}}");
        Activity list = peripherals();
        assertTrue(Session.waitFor(() -> Screen.text(list.getWindow().getDecorView(),
                app.getString(R.string.activity_empty_txt_content_nop)) != null));
        assertNull(Screen.row(list, app.getString(R.string.string_usb2)));
    }
}
