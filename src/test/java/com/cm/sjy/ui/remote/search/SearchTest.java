/*
 * Starts MainActivity against a FakeServer with canned answers for the disk list, device info,
 * directory listing and findFile2, then switches to the Files tab. The test fires the toolbar's
 * search item, picks the SearchActivity intent out of any other started activities, builds that
 * activity and submits a query. It checks three things: the matching row, the findFile2 request
 * body, and that the query shows in the history once the box is cleared.
 */
package com.cm.sjy.ui.remote.search;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.weixiangji.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Files tab's search finds files on the shown disk and keeps the query in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The FakeServer records each command the app sends, so tests can read request bodies back.
     */
    FakeServer cloud;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // getDirPath's single row, a.txt, is what setUp waits on to know the Files tab has loaded,
        // and findFile2's single row is the only search hit.
        cloud = FakeServer.cloud()
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"))
                .command("findFile2", ok("{\"fileNum\":1,\"listPath\":[{\"id\":8,\"name\":\"report 2024.pdf\",\"fileLen\":10}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device must be online before the tab switch, or the tab would have no disk to list.
        Session.waitFor(com.cm.sjy.utils.CMDeviceUtils::isOnline);
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null));
    }

    @Test
    public void searchFromTheFilesTabFindsFilesOnTheDisk() {
        Toolbar toolbar = ((MainFragment) main.getmMainFragment()).getCurrFragment().getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.search, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        // MainActivity may start other activities first, so intents are drained until one targets
        // SearchActivity or none are left.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(SearchActivity.class.getName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("search opens", next);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        MaterialSearchView box = search.findViewById(R.id.search_view);
        // The true argument submits the query as well as filling the box.
        box.setQuery("report", true);

        assertTrue(Session.waitFor(() -> Screen.row(search, "report 2024.pdf") != null));
        String body = cloud.commands("findFile2").get(0).body;
        // The request must carry the query as keyValue and the serial S1 of the only disk from
        // getDiskListInfo.
        assertTrue(body, body.contains("\"keyValue\":\"report\"") && body.contains("\"diskSerial\":\"S1\""));

        box.setQuery("", false); // back to the history page
        assertTrue(Session.waitFor(() -> Screen.text(search.getWindow().getDecorView(), "report") != null));
    }
}
