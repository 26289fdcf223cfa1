/*
 * Opens DynamicActivity on its album tab (pageTag 3) with an online type-2 device whose
 * getActionList answers the album type with one entry, "Holiday". The test then deletes that entry
 * through its delete button and the confirm dialog. It checks that delAction carries the entry's
 * id 44 and that the row disappears once the list answer is empty. actions builds that one-entry
 * answer, with its owner set to the logged-in user.
 */
package com.cm.sjy.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The family feed's album page lists the album entries; the user deletes an own entry. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

    static String actions(String name) {
        // WorkApp.accessId is read when actions is called, after login, so the entry's owner is
        // the current user and it shows a delete button.
        return Screen.ok("{\"fileNum\":1,\"listPath\":[{\"id\":44,\"refId\":9,\"name\":\"" + name + "\",\"owner\":\"" + WorkApp.accessId
                + "\",\"actionType\":2,\"mix\":1,\"num\":1,\"createTime\":1700000000000,\"list\":[{\"id\":31,\"name\":\"beach.jpg\",\"isFile\":true}]}]}");
    }

    @Test
    public void listsTheAlbumEntriesAndDeletesAnOwnOne() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        FakeServer cloud = FakeServer.cloud()
                .command("getActionList", r -> r.body.contains("\"type\":3") ? actions("Holiday") : Screen.ok("{\"listPath\":[]}"))
                .command("delAction", Screen.ok("{}"));
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        assertTrue(Session.online(cloud));
        WorkApp.getGetDeviceInfoResponse().appCode = 5000;
        CMDeviceUtils.getDeviceInfo2().showSelfAction = 1;

        // the home panel's "more" of its album tab opens the feed on that tab
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class).putExtra("pageTag", 3);
        Activity feed = Robolectric.buildActivity(DynamicActivity.class, start).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(feed, "Holiday") != null));

        // The answer is swapped before the delete, so the reload after it lists nothing.
        cloud.command("getActionList", Screen.ok("{\"listPath\":[]}")); // the device no longer has it
        Screen.press(Screen.row(feed, "Holiday").findViewById(R.id.dynameic_delete));
        Screen.pressInDialog(feed.getString(R.string.string_delete));
        assertTrue(Session.waitFor(() -> !cloud.commands("delAction").isEmpty()));
        // This is a substring check on the request body for the entry id 44.
        assertTrue(cloud.commands("delAction").get(0).body.contains("44"));
        assertTrue(Session.waitFor(() -> Screen.row(feed, "Holiday") == null));
    }
}
