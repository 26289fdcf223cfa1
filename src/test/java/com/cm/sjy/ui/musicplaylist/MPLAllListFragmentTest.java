/*
 * Covers the device's music playlists page, whose data comes from device commands answered by the
 * fake cloud instead of cloud requests. The playlists helper builds one page of entries. The page
 * is opened through NormalBaseActivity hosting MPLAllListFragment. Tests create a playlist through
 * a bottom-sheet page, delete one through a row's action sheet, and scroll a full page of ten to
 * load page two.
 */
package com.cm.sjy.ui.musicplaylist;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Music playlists on the device: list (paged), create, delete (MPLManager's device commands). */
@RunWith(RobolectricTestRunner.class)
public class MPLAllListFragmentTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // The cloud is created before the remote device is registered against it, and online is
        // asserted so commands reach it.
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "dev1", "SN1");
        assertTrue(Session.online(cloud));
    }

    /**
     * Builds entries with ids from to from + count - 1, each titled "List <id>" and owned by u1;
     * e.g. playlists(1, 2) gives ids 1 and 2, and playlists(11, 3) gives 11, 12 and 13.
     */
    private static String playlists(int from, int count) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            if (list.length() > 0) list.append(',');
            list.append("{\"id\":").append(i).append(",\"title\":\"List ").append(i).append("\",\"owner\":\"u1\"}");
        }
        return ok("{\"playlists\":[" + list + "]}");
    }

    /** Home service 53 opens the list page in a NormalBaseActivity. */
    private NormalBaseActivity openList() {
        // A bare host activity is enough to call startActivity; the intent it fires is then built
        // into the real page.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NormalBaseActivity.startActivity(home, MPLAllListFragment.newInstance(), false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NormalBaseActivity page = Robolectric.buildActivity(NormalBaseActivity.class, intent).setup().get();
        // List 1 is the first entry of every list these tests serve, so it marks the first page as
        // shown.
        Session.waitFor(() -> Screen.row(page, "List 1") != null);
        return page;
    }

    @Test
    public void listsThePlaylistsAndCreatesOne() throws Exception {
        cloud.command("getPlaylistList", playlists(1, 2));
        NormalBaseActivity page = openList();
        assertNotNull(Screen.row(page, "List 2"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fab).getVisibility());

        Screen.press(page.findViewById(R.id.fab));
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(DMBaseBottomActivity.class.getName(), create.getComponent().getClassName());
        Activity createPage = Robolectric.buildActivity(DMBaseBottomActivity.class, create).setup().get();
        Session.waitFor(() -> createPage.findViewById(R.id.et_name) != null);
        // Answered only once the create page is up, so the list load is not mixed with this reply.
        cloud.command("createPlaylist", ok("{\"playlistId\":7}"));
        ((EditText) createPage.findViewById(R.id.et_name)).setText("  Road trip ");
        Screen.press(createPage.findViewById(R.id.txt_edit_right));
        assertTrue(Session.waitFor(createPage::isFinishing));
        // The name was typed with spaces around it and must be sent trimmed, as "Road trip".
        assertTrue(cloud.commands("createPlaylist").get(0).body.contains("\"title\":\"Road trip\""));
        // After creating, the finishing page starts another NormalBaseActivity page.
        Intent info = shadowOf(createPage).getNextStartedActivity();
        assertEquals(NormalBaseActivity.class.getName(), info.getComponent().getClassName());
        // the list page reloads after the create
        assertTrue(Session.waitFor(() -> cloud.commands("getPlaylistList").size() >= 2));
    }

    @Test
    public void deletingAPlaylistSendsItsId() throws Exception {
        cloud.command("getPlaylistList", playlists(1, 2));
        NormalBaseActivity page = openList();
        cloud.command("deletePlaylist", ok("{}"));
        // Each row's more button opens an action sheet for that playlist.
        Screen.press(Screen.row(page, "List 2").findViewById(R.id.musicplaylist_more));
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView actions = Screen.all(sheet, RecyclerView.class).get(0);
        // The sheet's list is measured and laid out by hand at 1080 wide so its rows exist as
        // child views to press.
        actions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        actions.layout(0, 0, 1080, 2000);
        Screen.press(actions.getChildAt(0)); // "Delete"
        assertTrue(Session.waitFor(() -> !cloud.commands("deletePlaylist").isEmpty()));
        // Row List 2 has id 2, which the delete command must carry.
        assertTrue(cloud.commands("deletePlaylist").get(0).body.contains("\"playlistId\":2"));
    }

    @Test
    public void aFullPageOfTenLoadsTheNextPage() throws Exception {
        // Ten entries are a full page, which is what lets the list offer a next page.
        cloud.command("getPlaylistList", playlists(1, 10));
        NormalBaseActivity page = openList();
        RecyclerView list = Screen.all(page.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Set after the first page is shown, so the next list command is answered with ids 11 to
        // 13.
        cloud.command("getPlaylistList", playlists(11, 3));
        // the user scrolls to the end: every row, the load-more footer too, is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        Session.waitFor(() -> cloud.commands("getPlaylistList").size() >= 2);
        // The second list command asks for page 2.
        assertTrue(cloud.commands("getPlaylistList").get(1).body.contains("\"pageNo\":2"));
    }
}
