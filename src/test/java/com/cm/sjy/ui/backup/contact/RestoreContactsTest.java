/*
 * Setup registers an empty contacts provider that records each batch written to it. The cloud
 * server serves a vCard for getFile and lists one backup through getBakData. Setup then puts the
 * device online remotely, opens ContactMainActivity and opens the record list. One test restores
 * row "1" and checks the getFile path, the written name and the success dialog. The other selects
 * the row, empties the list, deletes, and checks the id that was sent. written is static, so it
 * outlives any one provider instance.
 */
package com.cm.sjy.ui.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact backup on the device is restored into the phone's contacts; a chosen backup is deleted. */
@RunWith(RobolectricTestRunner.class)
public class RestoreContactsTest {

    /** The phone's contacts: no contact yet; keeps what the app writes. */
    public static class Contacts extends ContentProvider {
        /**
         * Holds every operation passed to applyBatch, in order; the restore test scans it for the
         * contact's name.
         */
        static final List<ContentProviderOperation> written = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns no rows, with the requested columns or just "_id", so the phone
            // appears to have no contacts.
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        /**
         * Records the operations and returns one result per operation with raw_contacts URIs
         * numbered from 1. For example, three operations give .../1, .../2 and .../3, so code that
         * reads back ids gets distinct ones.
         */
        @Override public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
            written.addAll(ops);
            ContentProviderResult[] results = new ContentProviderResult[ops.size()];
            for (int i = 0; i < results.length; i++) results[i] = new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/" + (i + 1)));
            return results;
        }
    }

    FakeServer cloud;
    FragmentActivity page;

    /** Contacts, then the toolbar's record list, which lists the device's backup. */
    @Before
    public void openTheRecordList() throws Throwable {
        Session.reset();
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // FN and N both name Ann Lee; the restore check looks for "Ann" in the written operations.
        String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nN:Lee;Ann;;;\r\nTEL;TYPE=CELL:13911112222\r\nEND:VCARD\r\n";
        // getBakData lists one backup with id 3 and path /bak/c.vcf. Row "1" and the delete body
        // "[3]" both come from it.
        cloud = FakeServer.cloud()
                .answer("getFile", vcf)
                .command("deleteBakData", Screen.ok("{}"))
                .command("getBakData", Screen.ok("{\"bakNum\":1,\"bakList\":[{\"id\":3,\"fileName\":\"c.vcf\",\"filePath\":\"/bak/c.vcf\",\"createTime\":1700000000000,\"bakdata_num\":1}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
        page = Robolectric.buildActivity(ContactMainActivity.class).setup().get();
        // Waits for the page's first backup-list fetch before the record list is opened.
        Session.waitFor(() -> !cloud.commands("getBakData").isEmpty());
        Screen.guardsOpen();
        shadowOf(page).clickMenuItem(R.id.toolbar_record_list);
        // Row "1" is the backup's row, found by its text.
        assertTrue(Session.waitFor(() -> Screen.row(page, "1") != null));
    }

    @Test
    public void restoresABackupIntoThePhoneContacts() {
        Screen.press(Screen.row(page, "1").findViewById(R.id.tv_reset_record));
        // Restoring asks for confirmation, and the confirm button carries the same restore string.
        assertTrue(Session.waitFor(() -> Screen.dialog(page.getString(R.string._resotre_contact_btn)) != null));
        Screen.pressInDialog(page.getString(R.string._resotre_contact_btn));

        assertTrue(Session.waitFor(() -> !Contacts.written.isEmpty()));
        // The getFile query carries the backup's filePath URL-encoded: /bak/c.vcf becomes
        // %2Fbak%2Fc.vcf.
        assertTrue(cloud.requests("getFile").get(0).query, cloud.requests("getFile").get(0).query.contains("_filePath=%2Fbak%2Fc.vcf"));
        boolean named = false;
        // Matches on each operation's string form, so any value containing "Ann" counts.
        for (ContentProviderOperation op : Contacts.written) named |= String.valueOf(op).contains("Ann");
        assertTrue(String.valueOf(Contacts.written), named);
        assertTrue(Session.waitFor(() -> Screen.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string._success_restore_contact)) != null));
    }

    @Test
    public void deletesAChosenBackup() {
        Screen.guardsOpen();
        shadowOf(page).clickMenuItem(R.id.cmtoolbar_type_chose);
        // Choose mode must show the row's select icon before the icon can be pressed.
        Session.waitFor(() -> Screen.row(page, "1").findViewById(R.id.img_select).isShown());
        Screen.press(Screen.row(page, "1").findViewById(R.id.img_select));
        // The answer is swapped before deleting, so the list fetched after the delete holds no
        // backups and row "1" disappears.
        cloud.command("getBakData", Screen.ok("{\"bakNum\":0,\"bakList\":[]}"));
        Screen.pressBottom(page, R.id.cmbottombar_delete);
        Screen.pressInDialog(page.getString(R.string.ok_string));
        assertTrue(Session.waitFor(() -> !cloud.commands("deleteBakData").isEmpty()));
        // The body lists the chosen backups' ids as an array: id 3 gives [3].
        assertTrue(cloud.commands("deleteBakData").get(0).body.contains("[3]"));
        assertTrue(Session.waitFor(() -> Screen.row(page, "1") == null));
    }
}
