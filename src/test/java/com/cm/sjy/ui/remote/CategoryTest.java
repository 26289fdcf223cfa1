/*
 * Opens the home page for a logged-in online device and finds the category tile whose model has a
 * given classification type. It presses that tile and builds the RemoteFileActivity the tile
 * started. The fake cloud reports appCode 4040 and returns one document and one photo. Each test
 * checks the request body the page sent and the row it shows.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.home.service.HomeServiceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home's category tiles open the device's documents and photos. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // Each command is paired with the canned reply its requests receive, and the recorded
        // requests are read back through cloud.commands.
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":4040}"))
                .command("getDocForType", ok("{\"fileNum\":1,\"listPath\":[{\"id\":8,\"name\":\"report.pdf\",\"fileLen\":10}]}"))
                .command("getFileFromClassForDate3", ok("{\"fileNum\":1,\"listPath\":[{\"id\":9,\"name\":\"cat.jpg\",\"mime_type\":\"image/jpeg\",\"fileLen\":10}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        // a released (type 0) CM2 on firmware 4040, as the device list and its info give it
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(0);
    }

    /** Presses the home tile of the category and opens the page it starts. */
    RemoteFileActivity openTile(int type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tiles are searched only once the device utils report online with the same appCode the
        // fake cloud returns.
        Session.waitFor(() -> com.cm.sjy.utils.CMDeviceUtils.isOnline() && com.cm.sjy.utils.CMDeviceUtils.getAppCode() == 4040);
        HomeServiceItem tile = null;
        for (HomeServiceItem item : Screen.all(main.getWindow().getDecorView(), HomeServiceItem.class)) {
            // The loop keeps the last matching tile; if no tile has the type, tile stays null and
            // the assert fails.
            if (item.getModel() != null && item.getModel().classficationType == type) tile = item;
        }
        assertNotNull(tile);
        Screen.press(tile);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started first, so the queue is drained until the
        // RemoteFileActivity intent turns up, or null when none was started.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(RemoteFileActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the tile opens RemoteFileActivity", next);
        return Robolectric.buildActivity(RemoteFileActivity.class, next).setup().get();
    }

    @Test
    public void documentsTileListsAllDocuments() {
        // Type 3 is the documents tile; its first getDocForType request must carry docType "全部".
        RemoteFileActivity page = openTile(3);
        assertTrue(Session.waitFor(() -> Screen.row(page, "report.pdf") != null));
        assertTrue(cloud.commands("getDocForType").get(0).body.contains("\"docType\":\"全部\""));
    }

    @Test
    public void photosTileListsThePhotoTimeline() {
        RemoteFileActivity page = openTile(0);
        assertTrue(Session.waitFor(() -> !cloud.commands("getFileFromClassForDate3").isEmpty()));
        assertTrue(cloud.commands("getFileFromClassForDate3").get(0).body.contains("\"className\":\"图片\""));
        assertTrue(Session.waitFor(() -> Screen.row(page, "cat.jpg") != null));
        // The photo page must show GetFileFromClassForDateV3Fragment as the top child of its root
        // RemoteFileFragment.
        RemoteFileFragment root = (RemoteFileFragment) page.getTopFragment();
        assertTrue(root.getTopChildFragment() instanceof com.cm.sjy.ui.remote.classification.GetFileFromClassForDateV3Fragment);
    }
}
