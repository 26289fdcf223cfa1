/*
 * Checks the web-view page opened with WEB_VIEW type 2006, under Robolectric with a fake cloud and
 * user u1 logged in. loaded reads the last URL the page's first WebView was told to load, and both
 * tests poll it to know the page has started. The first test checks the help URL, the feedback
 * button that leads to a second page of type 2013, and the contact dialog. The second calls the
 * page's script bridge directly, as a page script would.
 */
package com.cm.sjy.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The help page (type 2006) loads the server's help for the user, with contact and feedback buttons and its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** The last URL the page's web view was told to load, or null. */
    private static String loaded(Activity page) {
        java.util.List<WebView> webs = Screen.all(page.getWindow().getDecorView(), WebView.class);
        // Null while no WebView exists yet, so the waits below can poll before the page has built
        // one.
        return webs.isEmpty() ? null : shadowOf(webs.get(0)).getLastLoadedUrl();
    }

    @Test
    public void helpPageLoadsAndOffersContactAndFeedback() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer cloud = FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Activity help = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("WEB_VIEW", 2006)).setup().get();
        assertTrue(Session.waitFor(() -> loaded(help) != null && loaded(help).startsWith(cloud.url())));
        String url = loaded(help);
        // The logged-in id u1 reaches the URL as userCode=U1, in upper case, after a fixed type=3.
        assertTrue(url, url.startsWith(cloud.url() + "/commonProblem?type=3&userCode=U1&"));
        // The contact and feedback bar shows on the help page but is hidden on the feedback page
        // below.
        assertEquals(View.VISIBLE, help.findViewById(R.id.feeback_layout).getVisibility());

        Screen.press(help.findViewById(R.id.btn_yjfk));
        // Session.started returns the intent the help page started; the page built from it must
        // load the feedback path.
        Intent feedback = Session.started(help, WebViewActivity.class);
        assertEquals(2013, feedback.getIntExtra("WEB_VIEW", 0));
        Activity page = Robolectric.buildActivity(WebViewActivity.class, feedback).setup().get();
        assertTrue(Session.waitFor(() -> loaded(page) != null && loaded(page).startsWith(cloud.url())));
        String feedbackUrl = loaded(page);
        assertTrue(feedbackUrl, feedbackUrl.startsWith(cloud.url() + "/feedback?userCode=U1&"));
        assertEquals(View.GONE, page.findViewById(R.id.feeback_layout).getVisibility());

        // The help page is pressed again after the feedback page was built; its contact button
        // opens a dialog showing the call label and phone number joined by one space.
        Screen.press(help.findViewById(R.id.btn_lxke));
        assertTrue(Session.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertNotNull(Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.customer_service_call) + " " + app.getString(R.string.customer_service_phone_num)));
    }

    @Test
    public void pageScriptsAskAndClose() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Activity help = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("WEB_VIEW", 2006)).setup().get();
        assertTrue(Session.waitFor(() -> loaded(help) != null));
        WebView web = Screen.all(help.getWindow().getDecorView(), WebView.class).get(0);
        // The bridge is the object the page registered under the script name client.
        com.cm.sjy.service.ActivityJsHelper bridge = (com.cm.sjy.service.ActivityJsHelper) shadowOf(web).getJavascriptInterface("client");
        // WeChat is not on this phone: the page's callback hears false
        bridge.bridgeCmd("{\"cmd\":\"checkWeiXinInstalled\",\"cbn\":\"onWx\"}");
        // cbn names the script callback: the answer comes back as a javascript: URL calling onWx
        // with the result.
        assertTrue(Session.waitFor(() -> "javascript:onWx(false);".equals(shadowOf(web).getLastLoadedUrl())));
        // closePage needs no callback and finishes the activity.
        bridge.bridgeCmd("{\"cmd\":\"closePage\"}");
        assertTrue(Session.waitFor(help::isFinishing));
    }
}
