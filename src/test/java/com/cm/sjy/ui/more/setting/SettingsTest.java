/*
 * Exercises the base settings page under Robolectric: the notification switch, cache clearing, the
 * app lock entry and the language choice. settings builds a fresh SettingActivity on
 * PAGE_BASE_SET, so a test can open a second copy to see what was saved. Results are read from
 * WorkApp.getShare, the cache directory, toasts, the top fragment and the intents the shadow
 * application recorded.
 */
package com.cm.sjy.ui.more.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.SplashActivity;
import com.cm.weixiangji.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** App settings: notifications off, clear the cache, the app lock page, switch the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric's application, used for strings, the cache directory and started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
    }

    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)
                .putExtra("PAGE_FRAGMENT", SettingActivity.PAGE_BASE_SET)).setup().get();
    }

    @Test
    public void notificationsCacheAndAppLock() throws Exception {
        File cached = new File(app.getCacheDir(), "thumb.jpg");
        // A 2 KB file written before the page opens gives the clearing something to delete.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity page = settings();
        Session.waitFor(() -> Screen.row(page, app.getString(R.string.notification)) != null);

        View notifications = Screen.row(page, app.getString(R.string.notification)).findViewById(R.id.switch1);
        Screen.press(notifications);
        // One press stores 1 under pushMsgClosed, turning push off.
        assertEquals(1, WorkApp.getShare().getInt("pushMsgClosed"));

        Screen.click(page, app.getString(R.string.clear_cache));
        // The dialog's confirm button is found by its string_ok text.
        assertTrue(Session.waitFor(() -> Screen.dialog(app.getString(R.string.string_ok)) != null));
        Screen.pressInDialog(app.getString(R.string.string_ok));
        assertTrue(Session.waitFor(() -> app.getString(R.string.clean_cache_finish).equals(Screen.toast())));
        assertFalse(cached.exists());
        // the list rebound after the clearing keeps push off, as does a reopened page
        assertEquals(1, WorkApp.getShare().getInt("pushMsgClosed"));
        assertFalse(((Checkable) Screen.row(page, app.getString(R.string.notification)).findViewById(R.id.switch1)).isChecked());
        // A page built from scratch reads the stored value instead of reusing the first page's
        // views.
        SettingActivity again = settings();
        Session.waitFor(() -> Screen.row(again, app.getString(R.string.notification)) != null);
        assertFalse(((Checkable) Screen.row(again, app.getString(R.string.notification)).findViewById(R.id.switch1)).isChecked());
        assertEquals(1, WorkApp.getShare().getInt("pushMsgClosed"));

        // The first page is still in use here; its app lock row swaps the top fragment.
        Screen.click(page, app.getString(R.string.app_lock));
        assertTrue(Session.waitFor(() -> page.getTopFragment() instanceof AppLockContentFragment));
    }

    @Test
    public void choosingAnotherLanguageKeepsItAndRestarts() {
        // Starting from English makes simplified Chinese a real change.
        WorkApp.getShare().put("language", "en");
        SettingActivity page = settings();
        Session.waitFor(() -> Screen.row(page, app.getString(R.string.language_setting)) != null);
        // While English is set, the language row shows the English name.
        assertNotNull(Screen.text(Screen.row(page, app.getString(R.string.language_setting)), app.getString(R.string.language_engilsh)));
        Screen.click(page, app.getString(R.string.language_setting));
        assertTrue(Session.waitFor(() -> page.getTopFragment() instanceof LanguageContentFragment));
        Session.waitFor(() -> Screen.row(page, app.getString(R.string.language_chinese_simplified)) != null);
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // The empty while loop above drains intents started so far, so the later wait sees only
        // the restart.
        Screen.click(page, app.getString(R.string.language_chinese_simplified));
        assertEquals("zh", WorkApp.getShare().getString("language"));
        // The choice is stored and the toast shown before the restart.
        assertEquals(app.getString(R.string.change_language_reset_app), Screen.toast());
        // Polls intents until a SplashActivity one turns up; any other intent is consumed and
        // skipped.
        assertTrue(Session.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName());
        }));

        // The restarted app's settings page is in Chinese: the name of the row showing 简体中文.
        SettingActivity again = settings();
        assertTrue(Session.waitFor(() -> Screen.row(again, app.getString(R.string.language_chinese_simplified)) != null));
        TextView name = Screen.row(again, app.getString(R.string.language_chinese_simplified)).findViewById(R.id.txt_name);
        // The pattern accepts only Han characters, so any Latin letter in the name fails; the text
        // itself is the failure message.
        assertTrue(name.getText().toString(), name.getText().toString().matches("\\p{IsHan}+"));
    }
}
