/*
 * Checks the Share tab's loading and navigation against a fake cloud in which u2 (Bob) shares
 * holiday.jpg with the logged-in u1. shareTab opens the main screen on that tab. One test checks
 * what the tab fetches and shows; the other follows Bob's strip entry into UserShareFileActivity.
 * findText walks the view tree for a visible TextView with exactly the given text, and hasText
 * wraps it as a boolean.
 */
package com.cm.sjy.ui.share;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Share tab lists the files shared with me and who shares; a sharer's strip entry lists that user's shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {

    private FakeServer cloud;


    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // getUserShareFile answers with bob-notes.txt, which only Bob's own share screen shows;
        // this tells that screen apart from holiday.jpg on the tab.
        cloud = FakeServer.cloud()
                .command("getShareUserList", ok("{\"totalNum\":1,\"list\":[{\"accessId\":\"u2\",\"markName\":\"Bob\",\"shareNum\":1}]}"))
                .command("getShareFile", ok("{\"fileList\":[{\"id\":7,\"name\":\"holiday.jpg\",\"ower\":\"u2\",\"isFile\":true}],"
                        + "\"userList\":[{\"accessId\":\"u2\",\"markName\":\"Bob\"}]}"))
                .command("getUserShareFile", ok("{\"totalNum\":1,\"list\":[{\"id\":8,\"name\":\"bob-notes.txt\",\"ower\":\"u2\",\"isFile\":true}]}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    private Activity shareTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        Screen.press(main.findViewById(R.id.navigation_share));
        return main;
    }

    @Test
    public void shareTabListsFilesSharedWithMe() {
        Activity main = shareTab();
        assertTrue(Session.waitFor(() -> hasText(main.getWindow().getDecorView(), "holiday.jpg")));
        // Opening the tab once must fetch each of the two lists exactly once.
        assertEquals(1, cloud.commands("getShareUserList").size());
        assertEquals(1, cloud.commands("getShareFile").size());
        assertTrue(hasText(main.getWindow().getDecorView(), "Bob"));
        // the first non-empty list opens the user-share help once
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareMainActivity.class.getName(), help.getComponent().getClassName());
        // The default of -1 makes a missing "status" extra fail instead of passing as 0.
        assertEquals(0, help.getIntExtra("status", -1));
    }

    @Test
    public void aSharerInTheStripListsThatUsersShares() {
        Activity main = shareTab();
        assertTrue(Session.waitFor(() -> hasText(main.getWindow().getDecorView(), "holiday.jpg")));
        View bob = findText(main.getWindow().getDecorView(), "Bob");
        // Bob's label is pressed through its parent, the strip entry.
        Screen.press(((View) bob.getParent()));
        Intent next;
        // Skips earlier started intents, such as the help screen, until the one for
        // UserShareFileActivity.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !UserShareFileActivity.class.getName().equals(next.getComponent().getClassName()));
        Activity user = Robolectric.buildActivity(UserShareFileActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> hasText(user.getWindow().getDecorView(), "bob-notes.txt")));
        // The user-share request must name Bob's account.
        assertTrue(cloud.commands("getUserShareFile").get(0).body.contains("\"accessId\":\"u2\""));
    }

    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }

    static View findText(View v, String text) {
        // Searches depth first, children in order, and returns the first shown TextView whose text
        // equals the given string. contentEquals compares characters, so styled text matches too.
        // A hidden match is skipped, and null means nothing was found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
