/*
 * These tests reuse the one-contact provider from BackUpContactsTest and a nearby device server.
 * Each test sets the device's command answers before opening the contacts page. backUp() waits for
 * the local count and the first getBakData command, then presses the bottom button. The
 * stored-backup count in the getBakData answer decides the first case, and an error code from
 * md5CheckBakData decides the second. Both tests also require that no uploadFile request arrives,
 * so each rule must stop the backup before any upload.
 */
package com.cm.sjy.ui.backup.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A contact backup is refused at 30 stored backups, and stopped with the reason when the device's storage is full. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class BackUpContactsRulesTest {

    /**
     * The device-side server, whose recorded commands and requests the tests read.
     */
    FakeServer device;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Robolectric.buildContentProvider(BackUpContactsTest.Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        FakeServer.cloud();
        device = FakeServer.device().answer("uploadFile", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1").setType(2);
        com.cm.sjy.base.WorkApp.getDeviceModel().deviceSN = "CM2000000001";
        // Setup requires that the device is reachable on the LAN before any page opens.
        assertTrue(Session.near(device));
    }

    /** Contacts, its "back up" pressed once the phone's contact count is shown. */
    FragmentActivity backUp() {
        FragmentActivity page = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
        // Both conditions must hold before the press: the page shows the phone's contact count
        // from the provider's "_count" query, and it has already asked the device for its backup
        // list, whose answer the test set beforehand.
        assertTrue(Session.waitFor(() -> "1".contentEquals(((android.widget.TextView) page.findViewById(R.id.c_backup_contact_main_local_size)).getText())
                && !device.commands("getBakData").isEmpty()));
        // The condition never holds, so this call only gives pending work its full wait before the
        // press, and its false result is ignored.
        Session.waitFor(() -> false);
        Screen.press(page.findViewById(R.id.bottomMsg));
        return page;
    }

    /**
     * This is true only when the latest dialog exists, is showing and has a view with the given
     * text; a dismissed dialog with the same text does not count.
     */
    static boolean dialogSays(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void thirtyStoredBackupsRefuseANewOne() {
        // bakNum 30 means the limit is reached. The dialog must say the count is at its maximum,
        // and neither the md5 check nor an upload may follow.
        device.command("getBakData", Screen.ok("{\"bakNum\":30,\"bakList\":[{\"id\":3,\"createTime\":1700000000000,\"bakdata_num\":1}]}"));
        FragmentActivity page = backUp();
        assertTrue(Session.waitFor(() -> dialogSays(page.getString(R.string.contact_bak_count_is_max))));
        assertTrue(device.commands("md5CheckBakData").isEmpty());
        assertTrue(device.requests("uploadFile").isEmpty());
    }

    @Test
    public void aFullDeviceStopsTheBackupWithTheReason() {
        // bakNum 29 passes the count check, so the md5 check runs. Its code 10001 must be reported
        // as storage not enough, still with no upload.
        device.command("getBakData", Screen.ok("{\"bakNum\":29,\"bakList\":[]}"))
                .command("md5CheckBakData", "{\"code\":10001,\"info\":\"full\",\"data\":{}}");
        FragmentActivity page = backUp();
        assertTrue(Session.waitFor(() -> dialogSays(page.getString(R.string.contact_bak_stroag_not_enough))));
        assertTrue(device.requests("uploadFile").isEmpty());
        // the overlay is gone and the back key works again
        assertTrue(Session.waitFor(() -> ((android.view.ViewGroup) page.findViewById(R.id.mainView)).getChildCount() == 1));
    }
}
