/*
 * Creates an external share link through the app against a fake cloud that offers one disk, one
 * file (report.pdf, resource id 5) and an answer for link creation. linkPage() opens the Files tab
 * and long-presses the file to select it. It then taps the bottom bar's share action, which must
 * start a NormalBaseActivity listing that file. fill() types a title and a code and submits. The
 * tests then check the refusal toasts, the body sent to createExternalLink, and the success page
 * with its copy button.
 */
package com.cm.sjy.ui.exlink;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cm.sjy.base.v3.NormalBaseActivity;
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

/** Create an external share link (title, extraction code) for files chosen in the Files tab. */
@RunWith(RobolectricTestRunner.class)
public class ExLinkCreateTest {

    /**
     * Fake cloud whose recorded commands show whether a link was requested and with what body.
     */
    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // report.pdf comes back with resource id 5, which reappears as resId in the creation body;
        // the creation answer supplies the link the success page shows.
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":5000}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", Screen.files(5, "report.pdf"))
                .command("createExternalLink", ok("{\"extLinkInfo\":{\"id\":1,\"name\":\"Holiday\",\"extracode\":\"ab12\","
                        + "\"exterurl\":\"https://s.example/share?shareId=s1\",\"shareId\":\"s1\"}}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001");
    }

    /** The link page, opened from the bottom bar with report.pdf selected in the Files tab. */
    private Activity linkPage() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only for the device to be online before the Files tab is opened.
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "report.pdf") != null));
        // The long press selects report.pdf, which the bottom bar's share action then acts on.
        Screen.longPress(main, "report.pdf");
        Screen.pressBottom(main, R.id.cmbottombar_to_externalChanShare);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NormalBaseActivity.class.getName(), next.getComponent().getClassName());
        // The page is built from the started intent so it receives the selection; the wait
        // confirms report.pdf is listed on it.
        Activity page = Robolectric.buildActivity(NormalBaseActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "report.pdf") != null));
        return page;
    }

    /** Types the title and code and presses submit (a tap the app's quick-repeat guards take). */
    private static void fill(Activity page, String title, String code) {
        ((EditText) page.findViewById(R.id.et_exlink_title)).setText(title);
        ((EditText) page.findViewById(R.id.et_exlink_code)).setText(code);
        // No wait follows the press; each caller waits for its own toast or request.
        Screen.press(page.findViewById(R.id.btn_right));
    }

    @Test
    public void createALinkWithACodeAndCopyIt() {
        Activity page = linkPage();
        fill(page, "Holiday", "ab12");
        assertTrue(Session.waitFor(() -> !cloud.commands("createExternalLink").isEmpty()));
        // Spaces are removed so the substring checks below do not depend on JSON formatting.
        String body = cloud.commands("createExternalLink").get(0).body.replace(" ", "");
        // The selected file goes out as a resource of type 1 with id 5, the id the getDirPath
        // answer gave it.
        assertTrue(body, body.contains("\"title\":\"Holiday\"") && body.contains("\"extractedCode\":\"ab12\"")
                && body.contains("{\"resType\":1,\"resId\":5}"));
        // the success page shows the link; copying it puts name, link and code on the clipboard
        assertTrue(Session.waitFor(() -> Screen.text(page.getWindow().getDecorView(), "https://s.example/share?shareId=s1") != null));
        // The copy button writes to the system clipboard, read back below as the text of its first
        // item.
        Screen.press(page.findViewById(R.id.copy));
        String clip = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip, clip.contains("https://s.example/share?shareId=s1") && clip.contains("ab12") && clip.contains("Holiday"));
    }

    @Test
    public void aLinkNeedsATitleAndAFourCharacterCode() {
        Activity page = linkPage();
        // An empty title is refused with the info1 hint toast.
        fill(page, "", "ab12");
        assertTrue(Session.waitFor(() -> page.getString(R.string.exlink_detalis_info1_hint).equals(Screen.toast())));
        // A three-character code is refused with the info4 hint, since a code that is set must
        // have four characters.
        fill(page, "Holiday", "ab1");
        assertTrue(Session.waitFor(() -> page.getString(R.string.exlink_detalis_info4_hint).equals(Screen.toast())));
        // Neither refused attempt reached the cloud.
        assertEquals(0, cloud.commands("createExternalLink").size());
        // without a code the link is made open to anyone with it
        fill(page, "Holiday", "");
        assertTrue(Session.waitFor(() -> !cloud.commands("createExternalLink").isEmpty()));
        assertTrue(Session.waitFor(() -> page.findViewById(R.id.exlink_title) != null));
    }
}
