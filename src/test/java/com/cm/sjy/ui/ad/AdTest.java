/*
 * Setup has the cloud server answer the ad list request with one ad whose image URL points back at
 * the same server. It then asks DownloadImgManager to fetch and cache the ad, and waits until
 * AdPresenter reports one. Each test builds MainActivity, whose first top fragment is the ad page.
 * One test taps the image and checks the web page intent. The other presses the countdown close
 * and checks that the main fragment replaces the ad fragment.
 */
package com.cm.sjy.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.dao.DownloadImgManager;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The advertisement fetched from the cloud is shown on the next start; tap opens it, skip goes on to the main page. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud();
        long now = System.currentTimeMillis();
        cloud.answer("ad/spring.png", "PNGDATA");
        // start_at is now minus 60000 ms and end_at is now plus 3600000 ms, so the ad is current
        // whenever the tests run; fixed times would let it fall outside its window.
        cloud.answer("getAddImg", "{\"code\":1,\"info\":\"\",\"data\":[{\"imageUrl\":\"" + cloud.url()
                + "/ad/spring.png\",\"start_at\":" + (now - 60000) + ",\"end_at\":" + (now + 3600000)
                + ",\"ad_url\":\"http://127.0.0.1/offer\",\"id\":\"7\",\"level\":1}]}");
        Session.agreed();
        // the app's hidden folder, as createSDDir leaves it once storage may be used
        new java.io.File(com.cm.sjy.utils.CMFileUtils.SDPATH_HIDE).mkdirs();
        Session.loggedIn("u1");
        Session.device("D1");
        new DownloadImgManager().loadingImg();
        // start() relies on an ad already being available, so setup fails here rather than at the
        // later fragment check.
        assertTrue("the ad image is cached", Session.waitFor(() -> AdPresenter.getAd() != null));
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup alone may leave no top fragment yet, so this waits for one before a test reads its
        // class.
        Session.waitFor(() -> main.getTopFragment() != null);
        return main;
    }

    @Test
    public void tappingTheAdOpensItsPage() {
        MainActivity main = start();
        assertEquals(AdFragment.class, main.getTopFragment().getClass());
        Screen.press(main.findViewById(com.cm.weixiangji.R.id.img_bg));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the ad_url from the cloud answer unchanged.
        assertEquals("http://127.0.0.1/offer", next.getStringExtra("WEB_VIEW_URL"));
        // The ad list request that was sent names the platform as ANDROID in its body.
        assertTrue(cloud.requests("getAddImg").get(0).body.contains("ANDROID"));
    }

    @Test
    public void skippingGoesToTheMainPage() {
        MainActivity main = start();
        Screen.press(main.findViewById(com.cm.weixiangji.R.id.layout_count_down_close_splash));
        // The test first waits for the main fragment, then requires that the ad fragment is gone
        // from the manager, not merely covered.
        assertTrue(Session.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MainFragment)));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof AdFragment));
    }
}
