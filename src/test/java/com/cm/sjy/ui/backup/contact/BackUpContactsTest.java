/*
 * A ContentProvider registered under the contacts authority serves one contact, that contact's
 * phone number and a vCard file. The test opens ContactMainActivity against a device that reports
 * no stored backups and no matching backup, then presses the bottom button. The path it pins down
 * runs from the shown count, through the device's list and md5 answers and the vCard read through
 * openFile, to an uploadFile post and a success dialog. Contacts is public and static so that
 * BackUpContactsRulesTest can register the same provider.
 */
package com.cm.sjy.ui.backup.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On the device's LAN the user backs up the phone's contacts: a vCard file is uploaded as backup data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")
public class BackUpContactsTest {

    /**
     * The card that openFile hands out; the upload check looks for its FN line.
     */
    static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:13911112222\r\nEND:VCARD\r\n";

    /** The phone's contacts: one contact, Ann Lee, with a number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A projection of just "_count" is a count query, answered with one row holding 1,
            // which becomes the local size the page shows.
            if (projection != null && projection.length == 1 && "_count".equals(projection[0])) {
                MatrixCursor count = new MatrixCursor(projection);
                count.addRow(new Object[]{1});
                return count;
            }
            // The prefix match also catches Phone URIs with a path appended, and every such query
            // gets the one number, written with spaces.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"139 1111 2222"});
                return phones;
            }
            // Any other query, such as the contact list, gets the single contact with lookup key
            // k1 and has_phone_number 1.
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "lookup", "has_phone_number"});
            contacts.addRow(new Object[]{1, "Ann Lee", "k1", 1});
            return contacts;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // A new temporary file is made on each call, so every open reads the whole card
                // from its start.
                File card = File.createTempFile("card", ".vcf");
                Files.write(card.toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
                return ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile here declares no IOException, so a write failure becomes unchecked and
                // fails the test.
                throw new IllegalStateException(e);
            }
        }
        /**
         * No MIME type is reported, and writes are accepted and ignored because a backup only
         * reads.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void uploadsTheContactsAsABackup() throws Throwable {
        // The provider and the contact permissions must be in place before the page opens and
        // reads contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        FakeServer.cloud();
        // bakNum 0 stays under the backup limit, and isHave false lets the flow go on to upload.
        FakeServer device = FakeServer.device()
                .command("getBakData", Screen.ok("{\"bakNum\":0,\"bakList\":[]}"))
                .command("md5CheckBakData", Screen.ok("{\"isHave\":false}"))
                .answer("uploadFile", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1").setType(2);
        com.cm.sjy.base.WorkApp.getDeviceModel().deviceSN = "CM2000000001";
        assertTrue(Session.near(device));

        FragmentActivity page = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
        // The press waits until the page shows a local count of 1, which comes from the provider's
        // "_count" answer.
        assertTrue(Session.waitFor(() -> "1".contentEquals(((android.widget.TextView) page.findViewById(R.id.c_backup_contact_main_local_size)).getText())));
        Screen.press(page.findViewById(R.id.bottomMsg));

        // The failure message lists every request the device received, for when no upload arrives.
        assertTrue(device.requests().toString(), Session.waitFor(() -> !device.requests("uploadFile").isEmpty()));
        String upload = device.requests("uploadFile").get(0).body;
        // The posted body must carry both the vCard text and an isBakData field.
        assertTrue(upload, upload.contains("FN:Ann Lee") && upload.contains("isBakData"));
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.c_backup_contact_main_result_success)) != null));
    }
}
