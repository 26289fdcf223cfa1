/*
 * Tests the recently opened files list: records are written straight through AccessTableHelper as
 * the viewer would write them and read back through its callback, while the page is reached from
 * MainActivity's services button, then the RECENT entry, which opens RemoteFileActivity with a
 * LastAccessFragment. Clearing a record on that page must remove it from both the list and the
 * stored records.
 */
package com.cm.sjy.ui.remote;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.home.service.HomeServiceActivity;
import com.cm.sjy.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The home's services page has a "Recent" entry that lists the files opened lately (the 30 latest), and clears records. */
@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        // This answer is written out in full, code and data, and gives appCode 4040, which the
        // activity test waits for.
        FakeServer cloud = FakeServer.cloud().command("getDeviceInfo", "{\"code\":1,\"info\":\"\",\"data\":{\"appCode\":4040}}");
        Session.agreed();
        Session.loggedIn("u1");
        // a released (type 0) CM2 on firmware 4040, as the device list and its info give it
        Session.remoteDevice(cloud, "d1", "CM2000000001").setType(0);

    }

    /** What the file viewer records when a file is opened. */
    static void opened(int id, String name) {
        // Only id, name and isFile are set; every other field keeps BaseFileItem's defaults.
        BaseFileItem item = new BaseFileItem();
        item.id = id;
        item.name = name;
        item.isFile = true;
        AccessTableHelper.getInstance().saveOrUpdate(item);
    }

    static List<String> recorded() {
        List<String> names = new ArrayList<>();
        // The records arrive through a callback, so the list fills later; the wait ends once at
        // least one name has come in, and its result is not checked, so having no records returns
        // an empty list.
        AccessTableHelper.getInstance().getLastAccessFiles(list -> list.forEach(i -> names.add(i.name)));
        Session.waitFor(() -> !names.isEmpty());
        return names;
    }

    @Test
    public void recentEntryListsOpenedFilesAndClearsARecord() {
        opened(6, "a.txt");
        opened(7, "song.mp3");
        // Polls recorded() again until both saves show up.
        assertTrue(Session.waitFor(() -> recorded().size() == 2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.waitFor(() -> com.cm.sjy.utils.CMDeviceUtils.isOnline() && com.cm.sjy.utils.CMDeviceUtils.getAppCode() == 4040);
        Screen.press(main.findViewById(com.cm.weixiangji.R.id.home_server_item));
        Intent all = shadowOf(main).getNextStartedActivity();
        // Compares in null-safe order, since an intent without a component gives a null class
        // name.
        while (all != null && !HomeServiceActivity.class.getName().equals(all.getComponent() == null ? null : all.getComponent().getClassName())) {
            all = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the home's services button opens all services", all);
        HomeServiceActivity services = Robolectric.buildActivity(HomeServiceActivity.class, all).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(services, Constants.ClassficationShowName.RECENT) != null));
        Screen.click(services, Constants.ClassficationShowName.RECENT);
        Intent next = shadowOf(services).getNextStartedActivity();
        assertNotNull(next);
        RemoteFileActivity page = Robolectric.buildActivity(RemoteFileActivity.class, next).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, "a.txt") != null && Screen.row(page, "song.mp3") != null));
        assertTrue(((RemoteFileFragment) page.getTopFragment()).getTopChildFragment() instanceof LastAccessFragment);

        Screen.longPress(page, "a.txt");
        Screen.pressBottom(page, 0); // "clear record", the page's only bottom action
        // Clearing a.txt removes only its row; song.mp3 stays, and the stored records match.
        assertTrue(Session.waitFor(() -> Screen.row(page, "a.txt") == null));
        assertNotNull(Screen.row(page, "song.mp3"));
        assertTrue(recorded().equals(List.of("song.mp3")));
    }

    @Test
    public void keepsTheThirtyLatestFiles() throws Exception {
        // 31 files, one more than the 30 kept; each open is awaited before the next, so f1 is the
        // oldest.
        for (int i = 1; i <= 31; i++) {
            opened(i, "f" + i + ".txt");
            String name = "f" + i + ".txt";
            assertTrue(Session.waitFor(() -> recorded().contains(name)));
            // Spaces the opens 2 ms apart in time; the check below expects f31, the last opened,
            // first.
            Thread.sleep(2);
        }
        List<String> kept = recorded();
        // Of 31 records 30 remain, newest first, and f1 is the one dropped.
        assertTrue(kept.toString(), kept.size() == 30 && kept.get(0).equals("f31.txt") && !kept.contains("f1.txt"));
    }
}
