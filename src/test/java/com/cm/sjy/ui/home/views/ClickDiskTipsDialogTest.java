package com.cm.sjy.ui.home.views;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.cm.sjy.testing.Session;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tip shown when the disk entry is tapped. */
@RunWith(RobolectricTestRunner.class)
public class ClickDiskTipsDialogTest {

    static boolean tipShown(SupportActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClickDiskTipsDialog) return true;
        }
        return false;
    }

    /** The phone is turned while the no-disk tip shows: the page is built again and the tip, whose state is gone, closes. */
    @Test
    public void aTipRestoredWithoutItsStateCloses() throws Throwable {
        Session.reset();
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).setup();
        new ClickDiskTipsDialog(ClickDiskTipsDialog.STATUS_NO_DISK, false, controller.get()).show();
        assertTrue(Session.waitFor(() -> tipShown(controller.get())));
        controller.recreate();
        assertTrue(Session.waitFor(() -> !tipShown(controller.get())));
    }
}
