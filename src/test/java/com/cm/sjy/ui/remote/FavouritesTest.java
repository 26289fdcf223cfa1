/*
 * Starts the main page for a logged-in CM2 device reporting appCode 4040, with a fake cloud
 * answering file listings and MyLove2. One test marks a Files tab row as favourite from the bottom
 * bar. The other goes from the home service entry to HomeServiceActivity, opens the Favorites page
 * and unmarks a listed photo. Both read the MyLove2 request body for the file id and the isCollect
 * flag. next follows the chain of started activities.
 */
package com.cm.sjy.ui.remote;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.home.service.HomeServiceActivity;
import com.cm.weixiangji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file is marked as favourite on the Files tab; the Favorites service lists them and unmarks one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    FakeServer cloud;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        cloud = FakeServer.cloud()
                .command("getDeviceInfo", ok("{\"appCode\":4040}"))
                .command("getDiskListInfo", ok("{\"list\":[{\"serialNo\":\"S1\",\"name\":\"Disk A\",\"diskMountStatus\":\"2\"}]}"))
                .command("getDeviceInfo2", ok("{\"capacity\":100,\"userdCapacity\":10}"))
                .command("getDirPath", ok("{\"fileNum\":1,\"listPath\":[{\"id\":6,\"name\":\"a.txt\",\"fileLen\":10}]}"))
                .command("getFileFromClassForDate3", ok("{\"fileNum\":1,\"listPath\":[{\"id\":9,\"name\":\"cat.jpg\",\"mime_type\":\"image/jpeg\",\"isCollect\":true}]}"))
                .command("MyLove2", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        // a released (type 0) CM2 on firmware 4040, as the device list and its info give it
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests start only after the device is online with the appCode from getDeviceInfo.
        Session.waitFor(() -> com.cm.sjy.utils.CMDeviceUtils.isOnline() && com.cm.sjy.utils.CMDeviceUtils.getAppCode() == 4040);
    }

    @Test
    public void collectOnTheFilesTabMarksTheFile() {
        Screen.press(main.findViewById(R.id.navigation_file));
        assertTrue(Session.waitFor(() -> Screen.row(main, "a.txt") != null));
        Screen.longPress(main, "a.txt");
        Screen.pressBottom(main, R.id.cmbottombar_collect);
        assertTrue(Session.waitFor(() -> !cloud.commands("MyLove2").isEmpty()));
        String body = cloud.commands("MyLove2").get(0).body;
        // a.txt was unmarked in the listing, so collect sends isCollect true for id 6.
        assertTrue(body, body.contains("\"fileIds\":[6]") && body.contains("\"isCollect\":true"));
    }

    @Test
    public void favoritesServiceListsThemAndUnmarksOne() {
        // home_server_item opens the full service list, where the Favorites entry is found by its
        // string title.
        Screen.press(main.findViewById(R.id.home_server_item));
        Intent all = next(main, HomeServiceActivity.class);
        HomeServiceActivity services = Robolectric.buildActivity(HomeServiceActivity.class, all).setup().get();
        String title = services.getString(R.string.string_collect);
        assertTrue(Session.waitFor(() -> Screen.row(services, title) != null));
        Screen.click(services, title);
        RemoteFileActivity page = Robolectric.buildActivity(RemoteFileActivity.class, next(services, RemoteFileActivity.class)).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "cat.jpg") != null));
        // The favourites page must ask getFileFromClassForDate3 for className "最爱".
        assertTrue(cloud.commands("getFileFromClassForDate3").get(0).body.contains("\"className\":\"最爱\""));

        Screen.longPress(page, "cat.jpg");
        Screen.pressBottom(page, R.id.cmbottombar_collect);
        assertTrue(Session.waitFor(() -> !cloud.commands("MyLove2").isEmpty()));
        String body = cloud.commands("MyLove2").get(0).body;
        assertTrue(body, body.contains("\"fileIds\":[9]") && body.contains("\"isCollect\":false"));
    }

    /**
     * Skips started activities of from until one targets target; fails with the target's simple
     * name if the queue runs out.
     */
    static Intent next(android.app.Activity from, Class<?> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(target.getName()))) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("started " + target.getSimpleName(), next);
        return next;
    }
}
