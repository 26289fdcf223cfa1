package cc.cume.usb.device.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.remote.upload.UploadTasksCallback;
import com.cm.sjy.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue that copies the phone's photos to the device over USB broadcasts its speed every 3 s,
 * net of the time its MD5 checks took.
 */
@RunWith(RobolectricTestRunner.class)
public class OtgUploadTasksTest {

    /** MD5 checks that took the whole first 3 s window: the speed is still broadcast. */
    @Test
    public void aWindowSpentOnMd5ChecksStillGivesASpeed() {
        List<String> speeds = new ArrayList<>();
        WorkApp.workApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                speeds.add(intent.getStringExtra("speed"));
            }
        }, new IntentFilter("otgUploadingProgress"), Context.RECEIVER_NOT_EXPORTED);
        UploadTasksCallback callback = (UploadTasksCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{UploadTasksCallback.class}, (proxy, method, args) -> null);
        OtgUploadTasks.checkMd5Time = 3000;
        OtgUploadTasks tasks = new OtgUploadTasks();
        tasks.add(new ArrayList<>(), callback);
        assertTrue(Session.waitFor(() -> !speeds.isEmpty()));
        assertEquals("0B/s", speeds.get(0));
        tasks.cancel();
    }
}
