/*
 * Edits the Home service shortcuts. The chosen list starts with the four entries the saved config
 * names. Adding a fifth is refused with a tip dialog, while removing one before adding another
 * keeps the count at four. Saving writes the new choice to the device settings config as ids
 * joined by #. row() lays a RecyclerView out at a fixed size so its child views exist before it
 * searches them for text.
 */
package com.cm.sjy.ui.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

/** The Home service shortcuts: at most four; one swapped for another and saved. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

    /**
     * A RecyclerView creates child views only during layout, so it is measured at 1080 wide and up
     * to 4000 tall and laid out before its children are searched. The method throws when no child
     * holds the text.
     */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screen.text(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void shortcutsAreSwappedAndSaved() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1").deviceSN = "CM20001";
        // The default config lists shortcuts 0 to 3, so four are chosen from the start.
        assertEquals("0#1#2#3", DeviceSettingManager.getInstance().getConfig().homeServerFunState);

        Activity page = Robolectric.buildActivity(HomeServiceActivity.class).setup().get();
        assertTrue(Session.waitFor(() -> Screen.row(page, app.getString(R.string.string_collect)) != null));
        Screen.guardsOpen();
        // The edit item switches the page to its two editing lists: the chosen one (recy_home) and
        // the full one (recy).
        shadowOf(page).clickMenuItem(R.id.item_edit);
        RecyclerView chosen = page.findViewById(R.id.recy_home);
        RecyclerView all = page.findViewById(R.id.recy);
        assertTrue(Session.waitFor(() -> chosen.isShown() && chosen.getAdapter().getItemCount() == 4));

        // a fifth one is refused with a tip
        Screen.press(row(all, app.getString(R.string.string_collect)).findViewById(R.id.control_btn));
        // The refusal is a dialog carrying the add tip; after it is dismissed the chosen count is
        // still 4.
        assertNotNull(Screen.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.home_service_add_tips)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(4, chosen.getAdapter().getItemCount());

        // Removing video frees a slot, so adding collect succeeds and the count stays at 4.
        Screen.press(row(chosen, app.getString(R.string.string_video)).findViewById(R.id.control_btn));
        Screen.press(row(all, app.getString(R.string.string_collect)).findViewById(R.id.control_btn));
        assertEquals(4, chosen.getAdapter().getItemCount());

        Screen.press(page.findViewById(R.id.txt_edit_right));
        // Video's id 1 is dropped and collect's id 8022 is added at the end, so 0#1#2#3 becomes
        // 0#2#3#8022.
        assertTrue(Session.waitFor(() -> "0#2#3#8022".equals(DeviceSettingManager.getInstance().getConfig().homeServerFunState)));
    }
}
