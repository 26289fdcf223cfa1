package com.cm.sjy.ui.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.weixiangji.R;

import org.robolectric.Robolectric;

/** The device page as the user reaches it: the More page's device card, then a row of the device page. */
final class DevicePage {

    private DevicePage() {
    }

    /** The current device d1, a CM2 the logged-in user owns. */
    static DeviceModel ownedDevice() {
        DeviceModel box = Session.device("d1");
        box.deviceSN = "CM200000001";
        box.setDeviceOwnerName("Box One");
        box.setType(2);
        box.setDevicePermission(1);
        box.portInfo = "{\"hport\":8080,\"hsport\":8081}";
        return box;
    }

    /** The next activity of that class the activity starts (within the wait), built; fails if none. */
    static Activity follow(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        Session.waitFor(() -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        assertNotNull("no " + type.getSimpleName() + " started", found[0]);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** More page → device card → the device page. */
    static Activity open() {
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> more.findViewById(R.id.layout_device_info) != null && more.findViewById(R.id.layout_device_info).isShown()));
        Screen.press(more.findViewById(R.id.layout_device_info));
        Activity page = follow(more, MoreActivity.class);
        assertTrue(Session.waitFor(() -> Screen.row(page, page.getString(R.string.string_base_info)) != null));
        return page;
    }

    /** Whether a dialog showing the text comes up (within the wait). */
    static boolean dialogShows(String text) {
        return Session.waitFor(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) return false;
            for (androidx.recyclerview.widget.RecyclerView list : Screen.all(dialog.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class)) {
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, 2000);
            }
            return Screen.text(dialog.getWindow().getDecorView(), text) != null;
        });
    }

    /** Presses the device page's row with that text and returns the page it opens there. */
    static Activity item(Activity page, int text, Class<? extends Activity> opens) {
        assertTrue(Session.waitFor(() -> Screen.row(page, page.getString(text)) != null));
        Screen.click(page, page.getString(text));
        return follow(page, opens);
    }
}
