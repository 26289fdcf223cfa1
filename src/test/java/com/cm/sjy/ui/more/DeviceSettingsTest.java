/*
 * Tests the device settings page's switches and its Samba page against scripted cloud commands.
 * setUp matches DeviceInfoTest's, and also answers getDeviceDisStatus (light on; screen, Samba and
 * AP off) and getAPinfo. settings opens the page and waits for the AP name and for the light's
 * switch to be on, so every test starts from that known state. switchOf finds a row's switch1 by
 * the row's text, and flip presses a switch while it is marked pressed.
 */
package com.cm.sjy.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Device switches (screen, indicator light) and Samba LAN sharing from the device settings page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private FakeServer cloud;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        ShadowChoreographer.setPaused(true);
        cloud = FakeServer.cloud();
        FakeServer.device();
        Session.agreed();
        Session.loggedIn("u1");
        DevicePage.ownedDevice();
        assertTrue(Session.online(cloud));
        // isLedOn true and isLcdOn false are the starting switch states that the tests assert.
        cloud.command("getDeviceDisStatus", Screen.ok("{\"isSambaOn\":false,\"isAPOn\":false,\"isLedOn\":true,\"isLcdOn\":false}"))
                .command("getAPinfo", Screen.ok("{\"APName\":\"BoxAP\",\"pwd\":\"12345678\"}"));
    }

    private Activity settings() {
        Activity settings = DevicePage.item(DevicePage.open(), R.string.device_setting, DMBaseBottomActivity.class);
        // the switches show the device's state (the light is on)
        assertTrue(Session.waitFor(() -> Screen.row(settings, "BoxAP") != null && Screen.row(settings, settings.getString(R.string.pilot_switch)) != null
                && switchOf(settings, R.string.pilot_switch).isChecked()));
        return settings;
    }

    private CompoundButton switchOf(Activity page, int name) {
        // The row is found by its string resource text, and the switch is looked up inside that
        // row.
        return Screen.row(page, page.getString(name)).findViewById(R.id.switch1);
    }

    /** Flips the switch as a finger does (the app only takes pressed changes). */
    private void flip(CompoundButton button) {
        // The pressed state is set only around the press and cleared afterwards.
        button.setPressed(true);
        Screen.press(button);
        button.setPressed(false);
    }

    @Test
    public void turningTheScreenOnAsksTheDeviceAndSaysSo() {
        cloud.command("operateLcd", Screen.ok("{}"));
        Activity settings = settings();
        assertFalse(switchOf(settings, R.string.lcd_switch).isChecked());
        assertTrue(switchOf(settings, R.string.pilot_switch).isChecked());
        flip(switchOf(settings, R.string.lcd_switch));
        assertTrue(Session.waitFor(() -> !cloud.commands("operateLcd").isEmpty()));
        // Turning the screen on sends operation 1, then shows lcd_open_success and leaves the
        // switch checked.
        assertTrue(cloud.commands("operateLcd").get(0).body.contains("\"operation\":1"));
        assertTrue(Session.waitFor(() -> settings.getString(R.string.lcd_open_success).equals(Screen.toast())));
        assertTrue(Session.waitFor(() -> switchOf(settings, R.string.lcd_switch).isChecked()));
    }

    @Test
    public void aLightTheDeviceFailsToSwitchOffStaysOn() {
        cloud.command("operateLed", Screen.fail(3, "busy"));
        Activity settings = settings();
        flip(switchOf(settings, R.string.pilot_switch));
        assertTrue(Session.waitFor(() -> !cloud.commands("operateLed").isEmpty()));
        // Switching the light off sends operation 2. Because the cloud fails the command, the page
        // shows led_close_fail and the switch returns to checked.
        assertTrue(cloud.commands("operateLed").get(0).body.contains("\"operation\":2"));
        assertTrue(Session.waitFor(() -> settings.getString(R.string.led_close_fail).equals(Screen.toast())));
        assertTrue(Session.waitFor(() -> switchOf(settings, R.string.pilot_switch).isChecked()));
    }

    @Test
    public void turningSambaOnShowsWhereToReachTheShares() {
        // The first getSambaInfo reports Samba off, and openSamba succeeds.
        cloud.command("getSambaInfo", Screen.ok("{\"sambaStatus\":false}")).command("openSamba", Screen.ok("{}"));
        Activity settings = settings();
        Screen.click(settings, settings.getString(R.string.samba_protocol));
        assertTrue(Session.waitFor(() -> !cloud.commands("getSambaInfo").isEmpty() && settings.findViewById(R.id.switch_samba) != null
                && settings.findViewById(R.id.switch_samba).isShown()));
        CompoundButton samba = settings.findViewById(R.id.switch_samba);
        assertFalse(samba.isChecked());
        // While Samba is off, the address block layout_info is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_info).getVisibility());
        // Scripted before the press, so a getSambaInfo sent after openSamba gets the on state with
        // localIp 192.168.1.20.
        cloud.command("getSambaInfo", Screen.ok("{\"sambaStatus\":true,\"sambaName\":\"BOX\",\"localIp\":\"192.168.1.20\",\"account\":\"guest\",\"pwd\":\"pw\",\"visitStatus\":\"0\"}"));
        Screen.press(samba);
        assertTrue(Session.waitFor(() -> !cloud.commands("openSamba").isEmpty()));
        assertTrue(Session.waitFor(() -> "smb://192.168.1.20".contentEquals(((TextView) settings.findViewById(R.id.txt_ip_address_des)).getText())));
        assertTrue(samba.isChecked());
        // The test checks toasts() for the success message rather than only the latest toast.
        assertTrue(Screen.toasts().contains(settings.getString(R.string.samba_open_success)));
    }
}
