/*
 * Opens MainActivity with an online type-2 device and checks that picking the home feed panel's
 * second tab asks getActionList for type 2 and shows that answer's file. The getActionList answer
 * depends on the type in the request: type 2 gives "Upload", type 3 gives "Album", and any other
 * type gives "All". The file shown is the entry name followed by .txt. panelTabs finds the tab
 * layout inside the panel.
 */
package com.cm.sjy.ui.dynamic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.gaohui.xtablayout.XTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Home feed panel with the user's own entries shown: each of its three tabs lists its own kind (all, uploads, albums). */
@RunWith(RobolectricTestRunner.class)
public class HomeDynamicPanelTest {

    static String entry(String name, int actionType) {
        // The id is built by concatenation, so actionType 1 gives 41 and actionType 2 gives 42.
        // The listed file is named after the entry, for example Upload.txt.
        return Screen.ok("{\"fileNum\":1,\"listPath\":[{\"id\":4" + actionType + ",\"refId\":9,\"name\":\"" + name + "\",\"owner\":\"x\",\"actionType\":" + actionType
                + ",\"mix\":2,\"num\":1,\"createTime\":1700000000000,\"list\":[{\"id\":31,\"name\":\"" + name + ".txt\",\"isFile\":true}]}]}");
    }

    @Test
    public void theUploadsTabListsUploads() throws Throwable {
        FakeServer cloud = FakeServer.cloud()
                .command("getDeviceInfo", Screen.ok("{\"appCode\":5000}"))
                .command("getDeviceInfo2", Screen.ok("{\"capacity\":100,\"userdCapacity\":10,\"showSelfAction\":1}"))
                .command("getActionList", r -> r.body.contains("\"type\":2") ? entry("Upload", 1) : r.body.contains("\"type\":3") ? entry("Album", 2) : entry("All", 1));
        Session.agreed();
        Session.loggedIn("u1");
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(2);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Session.waitFor(CMDeviceUtils::isOnline));
        WorkApp.getGetDeviceInfoResponse().appCode = 5000;
        CMDeviceUtils.getDeviceInfo2().showSelfAction = 1;
        // Polls until the panel and its third tab exist, since the panel appears only after the
        // device info arrives.
        assertTrue(Session.waitFor(() -> panelTabs(main) != null && panelTabs(main).getTabAt(2) != null));

        // Index 1 is the second of the three tabs, the uploads tab, which should request type 2.
        panelTabs(main).getTabAt(1).select();
        assertTrue(Session.waitFor(() -> cloud.commands("getActionList").stream().anyMatch(r -> r.body.contains("\"type\":2"))));
        assertTrue(Session.waitFor(() -> Screen.text(main.getWindow().getDecorView(), "Upload.txt") != null));
    }

    /**
     * Returns the first XTabLayout inside the first ViewHomeDynamicLayout found, or null when
     * there is no panel. The loop body always returns on its first pass.
     */
    static XTabLayout panelTabs(Activity main) {
        for (ViewHomeDynamicLayout panel : Screen.all(main.getWindow().getDecorView(), ViewHomeDynamicLayout.class)) {
            return Screen.all(panel, XTabLayout.class).get(0);
        }
        return null;
    }

}
