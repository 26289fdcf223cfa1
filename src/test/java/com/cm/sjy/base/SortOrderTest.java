/*
 * Opens a device folder over a fake cloud and reads the sort fields of the last getDirPath
 * request. It then picks an option in the sort dialog and checks that a new request carries the
 * new order. Picking the same option a second time must send no request at all. The cloud field is
 * set by the test and read by lastListing.
 */
package com.cm.sjy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.event.action.MenuSortTypeEvent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sort order of a device folder, chosen in the sort dialog, is what the folder is asked for by. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    private FakeServer cloud;

    private JSONObject lastListing() throws Exception {
        // Takes the most recent recorded request. With none recorded, the index is -1 and get
        // throws.
        String body = cloud.commands("getDirPath").get(cloud.commands("getDirPath").size() - 1).body;
        // The sort fields sit under the request body's "data" object.
        return new JSONObject(body).getJSONObject("data");
    }

    /** The sort item of the page's menu, then an option of the dialog it opens. */
    private void choose(int option) {
        // Posting this event on the default bus stands in for pressing the menu's sort item.
        EventBus.getDefault().post(new MenuSortTypeEvent(true));
        // Until the new dialog shows, getLatestDialog may return null or an older dialog.
        Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Screen.press(ShadowDialog.getLatestDialog().findViewById(option));
        // A wait that never succeeds lets any reload caused by the choice be sent before the
        // caller counts requests.
        Session.waitFor(() -> false);
    }

    @Test
    public void aNewOrderReloadsTheFolderAndTheSameOneDoesNot() throws Throwable {
        cloud = FakeServer.cloud();
        cloud.command("getDirPath", Screen.files(21, "a.jpg", 22, "notes.txt"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel device = Session.device("d1");
        device.setType(2);
        device.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));
        RemoteFileActivity folder = Robolectric.buildActivity(RemoteFileActivity.class, Screen.deviceFolder("S1")).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(folder, "notes.txt") != null));
        // Before any choice, a listing asks for dateType 1 with isSort true.
        assertEquals("the file's own time, newest first", 1, lastListing().getInt("dateType"));
        assertTrue(lastListing().getBoolean("isSort"));

        // Counting first means the wait below passes only on a request sent after the choice.
        int asked = cloud.commands("getDirPath").size();
        choose(R.id.layout_order_upload_early);
        assertTrue(Session.waitFor(() -> cloud.commands("getDirPath").size() > asked));
        assertEquals("the upload time", 2, lastListing().getInt("dateType"));
        // The early-upload option maps to dateType 2 with isSort false.
        assertEquals("oldest first", false, lastListing().getBoolean("isSort"));

        int again = cloud.commands("getDirPath").size();
        choose(R.id.layout_order_upload_early);
        // choose already waits out its full delay, so an equal count means that no reload was
        // sent.
        assertEquals("the order already shown is not asked for again", again, cloud.commands("getDirPath").size());
    }
}
