/*
 * Checks the main page's navigation: the Home services header and each More tab row must start the
 * expected activity, and the forum row and message badge follow the cloud's replies. main() stubs
 * the forum switch and the unread count, accepts the policy, logs in with a device and builds
 * MainActivity. moreTab switches tabs and drains the activities already started, so that press()
 * sees only the launch its own click caused. item() reads menu rows from the shown lists' adapter
 * data, so a row's presence and badge flag can be checked without inspecting its views.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.home.service.HomeServiceActivity;
import com.cm.sjy.ui.message.NewMessageActivity;
import com.cm.sjy.ui.more.about.AboutActivityV2;
import com.cm.sjy.ui.more.other.BenefitsAndAuthActivity;
import com.cm.sjy.ui.more.setting.SettingActivity;
import com.cm.sjy.ui.openedition.certificate.CertificateActivity;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.weixiangji.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The More tab (and the Home services header), reached from the main page, lead to each job's page. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /**
     * Fake cloud whose stubbed answers set the forum switch and unread count and whose recorded
     * requests the waits check.
     */
    private FakeServer cloud;
    /**
     * Application whose shadow records the activity starts that the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Session.reset();
        // The device card's status dot pulses forever; frames then follow the looper's clock.
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
    }

    private Activity main(boolean forumEnabled, int unread) throws Throwable {
        // Both answers are stubbed before the policy is accepted, since acceptance is what makes
        // the app ask for the forum switch.
        cloud.answer("isEnableModule", Screen.ok("{\"is_enabled\":" + forumEnabled + "}"));
        cloud.answer("msgUnReadCount", Screen.ok(String.valueOf(unread)));
        Session.agreed();
        // the switch as the cloud answered the app's one ask (sent on the policy's acceptance)
        assertTrue(Session.waitFor(() -> cloud.requests("isEnableModule").size() == 1
                && com.cm.sjy.utils.LocalDataProvider.bbsItemCanUsed == forumEnabled));
        // By this point exactly one isEnableModule request was made and bbsItemCanUsed matches the
        // switch, so the forum row's state is settled before the main page is built.
        Session.loggedIn("u1");
        Session.device("dev1");
        // The shown home_service_layout marks the Home tab as ready for pressing.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.shown(main, R.id.home_service_layout) != null));
        return main;
    }

    /**
     * Waits for the setting row so the menu is filled, then empties the started-activity queue so
     * earlier launches are not taken as a later press's result.
     */
    private Activity moreTab(Activity main) {
        Screen.press(main.findViewById(R.id.navigation_more));
        assertTrue(Session.waitFor(() -> Screen.row(main, app.getString(R.string.setting_title)) != null));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    /**
     * Clicks the row with that text and waits for the next started activity; the one-element array
     * lets the lambda pass it out. The failure message names the row if nothing starts.
     */
    private Intent press(Activity main, int textId) {
        Screen.click(main, app.getString(textId));
        Intent[] started = new Intent[1];
        assertTrue("nothing opened for " + app.getString(textId),
                Session.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }

    /**
     * Searches only shown RecyclerViews whose adapter is a BaseQuickAdapter for a MultipleMenuItem
     * with that id; null means no shown list holds one, which is how an absent forum row is
     * detected.
     */
    private static MultipleMenuItem item(Activity main, int id) {
        for (RecyclerView list : Screen.all(main.getWindow().getDecorView(), RecyclerView.class)) {
            if (!list.isShown() || !(list.getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter)) continue;
            for (Object o : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (o instanceof MultipleMenuItem && ((MultipleMenuItem) o).id == id) return (MultipleMenuItem) o;
            }
        }
        return null;
    }

    @Test
    public void eachEntryOpensItsPage() throws Throwable {
        Activity main = main(true, 3);
        // The Home page's services header
        Screen.press(main.findViewById(R.id.home_service_layout));
        Intent services = shadowOf(app).getNextStartedActivity();
        // Other activities may have started first; the loop skips to the HomeServiceActivity
        // intent, and assertNotNull fails if none came.
        while (services != null && !HomeServiceActivity.class.getName().equals(services.getComponent().getClassName())) {
            services = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(services);
        moreTab(main);
        // The unread count of the cloud puts a dot on the message row
        assertTrue(Session.waitFor(() -> item(main, R.id.item_message) != null && item(main, R.id.item_message).badge));

        // Each row must open its own page. Settings also opens on PAGE_BASE_SET through the
        // PAGE_FRAGMENT extra, and help opens a web view with its WEB_VIEW extra checked.
        assertEquals(NewMessageActivity.class.getName(), press(main, R.string.message_info).getComponent().getClassName());
        assertEquals(CertificateActivity.class.getName(), press(main, R.string.setting_certificate).getComponent().getClassName());
        assertEquals(BenefitsAndAuthActivity.class.getName(), press(main, R.string.more_other_title).getComponent().getClassName());
        Intent settings = press(main, R.string.setting_title);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingActivity.PAGE_BASE_SET, settings.getIntExtra("PAGE_FRAGMENT", -1));
        assertEquals(AboutActivityV2.class.getName(), press(main, R.string.fragment_more_txt_about).getComponent().getClassName());
        Intent help = press(main, R.string.fragment_more_help);
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(2006, help.getIntExtra("WEB_VIEW", 0));
        // The forum opens on the server's bbs page
        Intent forum = press(main, R.string.fragment_more_bbs);
        assertEquals(WebViewActivity.class.getName(), forum.getComponent().getClassName());
        // The forum URL is the fake cloud's base address plus /bbs, so it follows whatever address
        // the fake server was given.
        assertEquals(cloud.url() + "/bbs", forum.getStringExtra("WEB_VIEW_URL"));
    }

    @Test
    public void forumEntryFollowsTheCloudSwitch() throws Throwable {
        // With the switch off, the menu holds no forum row at all, not just a hidden one.
        Activity main = moreTab(main(false, 0));
        assertNull(item(main, R.id.item_online_bbs));
        // the row follows the cloud's count of 0 once the app has asked for it
        assertTrue(Session.waitFor(() -> !cloud.requests("msgUnReadCount").isEmpty() && !item(main, R.id.item_message).badge));
    }
}
