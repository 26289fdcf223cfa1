/*
 * Flips two switches on the device's backup settings page. It then checks that the new values
 * survive the page being destroyed and the settings cache being reloaded. The starting values are
 * read first and each is expected to be inverted afterwards, so the test does not depend on the
 * defaults. The LAN switch is expected to drive both the LAN and outside-LAN flags together.
 */
package com.cm.sjy.ui.more.setting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device's backup rules (Wi-Fi only; auto backup on the LAN and outside it) are kept for the account and device once the page is left. */
@RunWith(RobolectricTestRunner.class)
public class BackUpSetTest {

    @Test
    public void theSwitchesAreKeptForTheDevice() throws Throwable {
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1").setType(2);
        // Read before the page opens, so the checks compare against what the page started from.
        DeviceSettingConfig before = DeviceSettingManager.getInstance().getConfig();
        boolean wifiOnly = before.transferOnlyWifi;
        boolean lan = before.wifiLanAutoUpload;

        // device info, "backup settings"
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("PAGE_FRAGMENT", SettingActivity.PAGE_BACKUP_SET)).setup();
        SettingActivity page = controller.get();
        String onlyWifi = page.getString(R.string.only_wifi_transfer);
        String lanBackup = page.getString(R.string.wifi_lan_auto_backup);
        assertTrue(Session.waitFor(() -> Screen.row(page, onlyWifi) != null));
        Screen.press(Screen.row(page, onlyWifi).findViewById(R.id.switch1));
        Screen.press(Screen.row(page, lanBackup).findViewById(R.id.switch1));
        // Taking the controller through pause, stop and destroy leaves the page, and the values
        // must be written by then.
        controller.pause().stop().destroy();

        DeviceSettingManager.getInstance().refreshCacheFlag(); // read back from the database
        DeviceSettingConfig kept = DeviceSettingManager.getInstance().getConfig();
        assertTrue(kept.transferOnlyWifi == !wifiOnly);
        // One switch, two flags: wifiLanAutoUpload and wifiWanAutoUpload must both equal the
        // inverse of the old LAN value; for example, false before gives true for both.
        assertTrue(kept.wifiLanAutoUpload == !lan && kept.wifiWanAutoUpload == !lan);
    }
}
