/*
 * Sends two broadcasts through the Robolectric application and checks the sticky SaveFileEvent on
 * EventBus's default bus. A close broadcast must leave no such event. A save broadcast carrying a
 * SavePath extra must leave one holding that path.
 */
package wps.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import wps.event.SaveFileEvent;

/** WPS Office's "file saved" broadcast reaches the app and leaves the saved path for the app's pages. */
@RunWith(RobolectricTestRunner.class)
public class WpsOfficeBroadCastReciverTest {

    @Test
    public void aSaveBroadcastKeepsTheSavedPathAndOthersAreIgnored() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.wps.moffice.file.close"));
        // Broadcast delivery is queued on the main looper, so the looper is idled before the bus
        // is read.
        ShadowLooper.idleMainLooper();
        assertNull(EventBus.getDefault().getStickyEvent(SaveFileEvent.class));

        // Only this action, with the SavePath extra, is expected to leave an event; its filePath
        // must equal the extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.wps.moffice.file.save")
                .putExtra("SavePath", "/sdcard/Documents/report.docx"));
        ShadowLooper.idleMainLooper();
        SaveFileEvent saved = EventBus.getDefault().getStickyEvent(SaveFileEvent.class);
        assertEquals("/sdcard/Documents/report.docx", saved.filePath);
    }
}
