/*
 * Opens the About page under Robolectric after logging in and checks what each entry does. It
 * checks the version text, two web pages told apart by their WEB_VIEW extra, a dial intent, and
 * the toast shown when no activity resolves the customer_service_qq intent. Started intents are
 * read one at a time from the shadow application, so each press is followed by its own read.
 */
package com.cm.sjy.ui.more.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About shows the version and opens the privacy policy, the user agreement, the dialer and QQ (or says QQ is missing). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutPageLinks() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Activity about = Robolectric.buildActivity(AboutActivityV2.class).setup().get();
        // Not asserted: it only gives the list time to bind before the version is read.
        Session.waitFor(() -> Screen.row(about, app.getString(R.string.customer_service_qq)) != null);
        TextView version = about.findViewById(R.id.textView7);
        // Expected text is the format resource filled with AppUtils's version name.
        assertEquals(app.getString(R.string._1_s_app_version_name, AppUtils.getAppVersionName()), version.getText().toString());

        Screen.press(about.findViewById(R.id.txt_privacy_policy));
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // The default 0 marks a missing extra, so the assert fails instead of passing when
        // WEB_VIEW is absent.
        assertEquals(2001, privacy.getIntExtra("WEB_VIEW", 0));
        Screen.press(about.findViewById(R.id.textView8));
        assertEquals(2010, shadowOf(app).getNextStartedActivity().getIntExtra("WEB_VIEW", 0));

        Screen.click(about, app.getString(R.string.customer_service_phone));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from resources with a tel: prefix; ACTION_DIAL opens the dialer without
        // placing a call.
        assertEquals("tel:" + app.getString(R.string.customer_service_phone_num), dial.getDataString());

        // a phone without QQ
        shadowOf(app).checkActivities(true);
        Screen.click(about, app.getString(R.string.customer_service_qq));
        assertEquals(app.getString(R.string.no_qq_client), Screen.toast());
    }
}
