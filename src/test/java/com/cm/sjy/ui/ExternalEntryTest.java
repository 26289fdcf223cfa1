/*
 * Tests how other apps start this app, using Robolectric and manifest resolution. setUp clears
 * static state from an earlier test, then accepts the policy, logs in and picks a device through
 * Session. A shared file is resolved to ExtraShareMainActivity, which passes the stream on to
 * SplashActivity and finishes; Splash then stores the intent in MainActivity.intent. A forum link
 * sent to SplashActivity while MainActivity runs makes MainActivity start WebViewActivity with the
 * decoded url parameter. The last test checks only that a browser link resolves to SplashActivity.
 */
package com.cm.sjy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.extrashare.ExtraShareMainActivity;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The app started by other apps: a file shared in reaches the start-up with its stream; a web link's ?page=bbs opens the forum over the running app. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEntryTest {

    private static final Uri FORUM_LINK = Uri.parse(
            "https://www.vendor-cloud.example/app?page=bbs&url=https%3A%2F%2Fbbs.vendor-cloud.example%2Ft%2F1");

    private Application app;

    @Before
    public void setUp() throws Throwable {
        // Runs before the session steps, so those steps write into fresh static state and not into
        // what the earlier test left.
        Session.reset();
        app = RuntimeEnvironment.getApplication();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
    }

    @Test
    public void aSharedFileIsHandedToTheStartUp() {
        // The stream is only carried along and compared by value; nothing opens it.
        Uri stream = Uri.parse("content://com.other.app/files/report.docx");
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/msword").putExtra(Intent.EXTRA_STREAM, stream);
        ResolveInfo info = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(ExtraShareMainActivity.class.getName(), info.activityInfo.name);

        // setClassName makes the intent explicit, as the system's own resolution would leave it.
        Activity entry = Robolectric.buildActivity(ExtraShareMainActivity.class, share.setClassName(app, info.activityInfo.name)).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals(stream, next.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(entry.isFinishing());

        // Only create is run, because the assertions concern what Splash keeps when it is created.
        Robolectric.buildActivity(SplashActivity.class, next).create();
        assertNotNull("kept for the main page", MainActivity.intent);
        assertEquals(stream, MainActivity.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aForumLinkOpensTheForumOverTheRunningApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so this runs the main looper for the full ten-second bound
        // and lets MainActivity's start-up work settle; the false result is ignored.
        Session.waitFor(() -> false);
        Intent link = new Intent(Intent.ACTION_VIEW, FORUM_LINK).setClass(app, SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertTrue(splash.isFinishing());
        // The search is on the starts made by MainActivity, not by the splash, so this proves the
        // forum opens over the running app.
        Intent forum = Session.started(main, WebViewActivity.class);
        assertNotNull(forum);
        assertEquals(Constants.WebViewType.URL, forum.getIntExtra("WEB_VIEW", -1));
        // The link's url parameter decoded, with %3A and %2F turned back into ':' and '/'.
        assertEquals("https://bbs.vendor-cloud.example/t/1", forum.getStringExtra("WEB_VIEW_URL"));
        assertEquals(-1, MainActivity.startAppOpenPage);
    }

    @Test
    public void aBrowserLinkResolvesToTheSplash() {
        // Browsers send web links with CATEGORY_BROWSABLE, so the manifest filter must declare it
        // for this to resolve.
        Intent link = new Intent(Intent.ACTION_VIEW, FORUM_LINK).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("the manifest's VIEW/BROWSABLE filter must take the app's web links", info);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
    }
}
