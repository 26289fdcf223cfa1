/*
 * Drives the external-link screens of a released device that its owner manages. Each test runs
 * against a fake cloud whose canned answers setUp registers. Each test uses links() to open the
 * main page, wait for the device to come online and able to create links, and step through the
 * More tab to the link list. It then checks what the page shows and which request bodies the fake
 * cloud recorded. follow() turns the intent the previous page started into a running activity, so
 * pages are stepped through one at a time. The two links, s1 and s2, differ only in whether the
 * cloud reports them banned.
 */
package com.cm.sjy.ui.exlink;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The device's external links from the More tab: list with their cloud state, details, delete, visitor limit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceExLinkTest {

    /**
     * The fake cloud from setUp; tests read the request bodies it recorded to check what the app
     * sent.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        // Clears what a previous test left, before any answers or session are set up.
        Session.reset();
        // the More tab's device card pulses forever; frames then follow the looper's clock
        ShadowChoreographer.setPaused(true);
        // Link 1 (Holiday, code ab12, shareId s1) and link 2 (Old, no code, s2) are listed, and
        // the share-info answer marks only s2 as banned. The limit of 20 reported here is the
        // value the settings page shows first.
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":5000}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10,\"extLinkUserLimit\":20}"))
                .command("getExternalLinkList", ok("{\"linkList\":["
                        + "{\"id\":1,\"name\":\"Holiday\",\"extracode\":\"ab12\",\"exterurl\":\"https://s.example/share?shareId=s1\",\"shareId\":\"s1\"},"
                        + "{\"id\":2,\"name\":\"Old\",\"exterurl\":\"https://s.example/share?shareId=s2\",\"shareId\":\"s2\"}]}"))
                .answer("share/getDeviceShareInfos", ok("{\"list\":[{\"shareId\":\"s1\",\"isBaned\":false},{\"shareId\":\"s2\",\"isBaned\":true}]}"))
                .command("getExterLinkResList", Screen.files(5, "report.pdf"))
                .command("delExternalLink", ok("{}"))
                .command("setExtLinkUserLimit", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        // a released device (type 2) its owner manages
        DeviceModel box = Session.remoteDevice(cloud, "d1", "CM2000000001");
        box.setType(2);
        box.setDevicePermission(1);
    }

    /** The device's link list, opened from the More tab. */
    private Activity links() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the app considers the device online and able to create external links before
        // going to the More tab.
        assertTrue(Session.waitFor(() -> CMDeviceUtils.isOnline() && CMDeviceUtils.deviceHasCreateExLink()));
        Screen.press(main.findViewById(R.id.navigation_more));
        assertTrue(Session.waitFor(() -> Screen.row(main, "External links") != null));
        Screen.click(main, "External links");
        // The list is hosted by the generic NormalBaseActivity, so follow() is asked for that
        // class.
        Activity list = follow(main, NormalBaseActivity.class);
        // The Holiday row showing means the link list answer has been loaded into the page.
        assertTrue(Session.waitFor(() -> Screen.row(list, "Holiday") != null));
        return list;
    }

    /**
     * Fails with the expected class's name when the page started no activity of that type.
     * Otherwise it builds and sets up the new page from that same intent, so the page receives its
     * extras.
     */
    private static Activity follow(Activity from, Class<? extends Activity> type) {
        Intent next = Session.started(from, type);
        assertNotNull("started " + type.getSimpleName(), next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theListShowsWhichLinksTheCloudBanned() {
        Activity list = links();
        // Old is link s2, the one the fake marks isBaned, so its access tip turns visible once the
        // share infos arrive.
        assertTrue(Session.waitFor(() -> Screen.row(list, "Old").findViewById(R.id.exlink_access_tip).getVisibility() == View.VISIBLE));
        // Spaces are stripped so the match does not depend on JSON formatting; the app must ask
        // for both shareIds in list order.
        assertTrue(cloud.requests("share/getDeviceShareInfos").get(0).body.replace(" ", "").contains("\"shareIds\":[\"s1\",\"s2\"]"));
        // Holiday (s1, not banned) keeps its tip gone; this is checked after the wait above, so
        // the ban state has already been applied.
        assertEquals(View.GONE, Screen.row(list, "Holiday").findViewById(R.id.exlink_access_tip).getVisibility());
    }

    @Test
    public void aLinksDetailsListItsFilesAndDeleteRemovesIt() {
        Activity list = links();
        // Tapping the row's layout opens the link's details in the same activity, so the file row
        // is looked for on the list page.
        Screen.press(Screen.row(list, "Holiday").findViewById(R.id.exlink_layout));
        assertTrue(Session.waitFor(() -> Screen.row(list, "report.pdf") != null));
        // The file list is asked for by the link's shareId s1, not by its numeric id.
        assertTrue(cloud.commands("getExterLinkResList").get(0).body.contains("\"shareId\":\"s1\""));
        // On the details page, btn_left asks for deletion through a confirm dialog.
        Screen.press(list.findViewById(R.id.btn_left));
        assertTrue(Session.waitFor(() -> Screen.dialog("Delete") != null));
        Screen.pressInDialog("Delete");
        // the deleted link's page closes, back to the list
        assertTrue(Session.waitFor(() -> Screen.row(list, "report.pdf") == null && Screen.row(list, "Old") != null));
        // Delete sends the numeric ids of the links as an array, here [1] for Holiday.
        assertTrue(cloud.commands("delExternalLink").get(0).body.replace(" ", "").contains("[1]"));
    }

    @Test
    public void theVisitorLimitIsSixToSixty() {
        Activity list = links();
        // the owner of a device with dynamic control gets the settings (Robolectric skips this page's first menu pass)
        list.invalidateOptionsMenu();
        // The first Toolbar in the window holds the page's menu; the settings item may appear only
        // once the invalidated menu is rebuilt, hence the wait.
        Menu menu = Screen.all(list.getWindow().getDecorView(), Toolbar.class).get(0).getMenu();
        assertTrue(Session.waitFor(() -> menu.findItem(R.id.menu_set) != null));
        assertTrue(menu.findItem(R.id.menu_set).isVisible());
        // Runs the settings item as if tapped, which starts the bottom settings page.
        menu.performIdentifierAction(R.id.menu_set, 0);
        Activity settings = follow(list, DMBaseBottomActivity.class);
        // the limit the device reported
        assertTrue(Session.waitFor(() -> Screen.row(settings, "20") != null));
        // Clicking the current value opens a text field to edit it.
        Screen.click(settings, "20");
        assertTrue(Session.waitFor(() -> Screen.shown(settings, R.id.et_name) != null));
        ((EditText) settings.findViewById(R.id.et_name)).setText("5");
        Screen.press(settings.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> settings.getString(R.string.exlink_access_member_hint).equals(Screen.toast())));
        assertEquals(0, cloud.commands("setExtLinkUserLimit").size());
        ((EditText) settings.findViewById(R.id.et_name)).setText("30");
        Screen.press(settings.findViewById(R.id.txt_right));
        assertTrue(Session.waitFor(() -> Screen.row(settings, "30") != null));
        assertTrue(cloud.commands("setExtLinkUserLimit").get(0).body.contains("\"extLinkUserNum\":30"));
    }
}
