/*
 * Exercises the message centre against a fake cloud whose message list holds two messages: id 11,
 * unread, titled Welcome; and id 12, already read, msgType 9, whose data url points back at the
 * fake cloud. centre builds NewMessageActivity and waits for the list. Each test then drives taps,
 * the menu popup, the bottom bar or the ViewPager's second tab, and checks the requests the cloud
 * received by count and body. The last test builds MainActivity instead and checks the More tab's
 * dot.
 */
package com.cm.sjy.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.base.BaseWebViewActivity;
import com.cm.sjy.data.message.Message;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message centre: read a message, open a linked one, mark all read, list the unread, delete; the push history tab and its pages. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        // Both messages share one current timestamp as their createDate.
        long now = System.currentTimeMillis();
        cloud.answer("message/getMessageList", Screen.ok("{\"list\":["
                + "{\"id\":11,\"userId\":\"u1\",\"createDate\":" + now + ",\"msgType\":1,\"isRead\":0,\"msg\":{\"title\":\"Welcome\",\"text\":\"Hello\"},\"data\":{}},"
                + "{\"id\":12,\"userId\":\"u1\",\"createDate\":" + now + ",\"msgType\":9,\"isRead\":1,\"msg\":{\"title\":\"Licence\",\"text\":\"See\"},\"data\":{\"url\":\"" + cloud.url() + "/page\"}}]}"));
        cloud.answer("message/msgRead", Screen.ok("{}"));
        cloud.answer("message/msgMarkedRead", Screen.ok("{}"));
        cloud.answer("message/msgDelete", Screen.ok("{}"));
    }

    private Activity centre() {
        Activity centre = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(centre, "Welcome") != null));
        return centre;
    }

    @Test
    public void messagesOpenAndAreMarkedRead() throws Exception {
        Activity centre = centre();
        Screen.click(centre, "Welcome");
        // Intents are read from the application's shadow rather than the activity's.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NewMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the Message as the serializable extra "message", and its text
        // is message 11's "Hello".
        assertEquals("Hello", ((Message) detail.getSerializableExtra("message")).getText());
        assertTrue(Session.waitFor(() -> !cloud.requests("message/msgRead").isEmpty()));
        // Opening message 11 sends msgRead with that message's id.
        assertTrue(cloud.requests("message/msgRead").get(0).body.contains("\"id\":11"));

        Screen.click(centre, "Licence");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the start of the url is compared, so anything after /page is not checked.
        assertTrue(web.getStringExtra("WEB_VIEW_URL").startsWith(cloud.url() + "/page"));

        Screen.guardsOpen();
        shadowOf(centre).clickMenuItem(R.id.item_message);
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.popup().findViewById(R.id.item3) != null));
        // item3 in the popup leads to exactly one msgMarkedRead and to a second getMessageList
        // request.
        Screen.press(Screen.popup().findViewById(R.id.item3));
        assertTrue(Session.waitFor(() -> cloud.requests("message/msgMarkedRead").size() == 1
                && cloud.requests("message/getMessageList").size() == 2));

        // the menu's second choice lists only the unread messages
        Screen.guardsOpen();
        shadowOf(centre).clickMenuItem(R.id.item_message);
        assertTrue(Session.waitFor(() -> Screen.popup() != null && Screen.text(Screen.popup(), "Unread") != null));
        Screen.press(Screen.text(Screen.popup(), "Unread"));
        assertTrue(Session.waitFor(() -> cloud.requests("message/getMessageList").size() == 3));
        // The third list request, at index 2, asks only for messages with isRead 0.
        assertTrue(cloud.requests("message/getMessageList").get(2).body.contains("\"isRead\":0"));
    }

    @Test
    public void selectedMessagesAreDeleted() {
        Activity centre = centre();
        Screen.longPress(centre, "Welcome");
        Screen.pressBottom(centre, 0);
        Screen.answerDialog(null);
        // Success is detected through the toast text. The delete body must then name only id 11,
        // the long-pressed message.
        assertTrue(Session.waitFor(() -> app.getString(R.string.delete_success).equals(Screen.toast())));
        assertTrue(cloud.requests("message/msgDelete").get(0).body.contains("\"ids\":[11]"));
    }

    @Test
    public void pushHistoryIsListed() {
        cloud.answer("message/getPushList", Screen.ok("{\"count\":25,\"rows\":[{\"title\":\"New version\",\"created_at\":"
                + System.currentTimeMillis() + "}]}"));
        Activity centre = centre();
        // Item 1 is the pager's second page, the push history tab.
        Screen.all(centre.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        assertTrue(Session.waitFor(() -> Screen.row(centre, "New version") != null));
        // 25 messages at 20 a page: the list goes on to page 2
        assertTrue(Session.waitFor(() -> cloud.requests("message/getPushList").stream().anyMatch(r -> r.body.contains("\"pageNo\":2"))));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainOnRetry() {
        // A one-element array lets the lambda count requests, since a lambda cannot assign to a
        // local variable.
        int[] secondPages = {0};
        // page 2 fails once (not found), then is answered
        cloud.answer("message/getPushList", r -> r.body.contains("\"pageNo\":2") && secondPages[0]++ == 0 ? null
                : Screen.ok("{\"count\":25,\"rows\":[{\"title\":\"New version\",\"created_at\":" + System.currentTimeMillis() + "}]}"));
        Activity centre = centre();
        Screen.all(centre.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(1);
        assertTrue(Session.waitFor(() -> centre.findViewById(R.id.load_more_load_fail_view) != null
                && centre.findViewById(R.id.load_more_load_fail_view).isShown()));
        // a tap on the list's failed footer asks for the same page again
        android.view.View row = centre.findViewById(R.id.load_more_load_fail_view);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        row.performClick();
        // A count of 2 means page 2 was asked for twice: once when it failed and once on retry.
        assertTrue(Session.waitFor(() -> secondPages[0] == 2));
    }

    @Test
    public void moreTabShowsADotForUnreadMessages() {
        // The cloud reports two unread messages.
        cloud.answer("message/msgUnReadCount", Screen.ok("{\"count\":2}"));
        com.cm.sjy.ui.exlink.ExLinkHelper.setExLinkAccessFunEnd();
        Session.device("d1");
        com.cm.sjy.ui.MainActivity main = Robolectric.buildActivity(com.cm.sjy.ui.MainActivity.class).setup().get();
        android.widget.LinearLayout overlay = main.findViewById(R.id.navigation).findViewById(R.id.space_layout);
        // The last child of space_layout is taken as the More tab, and that tab's last child is
        // taken as the dot.
        android.view.ViewGroup more = (android.view.ViewGroup) overlay.getChildAt(overlay.getChildCount() - 1);
        assertTrue(Session.waitFor(() -> more.getChildAt(more.getChildCount() - 1).getVisibility() == android.view.View.VISIBLE));
    }
}
