package com.cm.sjy.data.source.remote.upload;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.testing.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auto-backup queue merges a new batch into a non-empty queue without queuing a waiting photo twice. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {

    static XPhoto photo(String uuid) {
        XPhoto photo = new XPhoto();
        photo.uuid = uuid;
        photo.setFile_path(new File(Environment.getExternalStorageDirectory(), "DCIM/sea.jpg").getPath());
        return photo;
    }

    @Test
    public void aPhotoOfferedAgainWhileItWaitsIsQueuedOnce() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        AutoUploadTasks tasks = AutoUploadTasks.getInstance();
        List<XPhoto> first = new ArrayList<>(List.of(photo("p1")));
        tasks.add(first, tasks.mUploadTasksCallback);
        UploadTasks.singlePool.submit(() -> { }).get();
        // the next backup round lists the same photo again (and a new one) while it is still waiting
        List<XPhoto> again = new ArrayList<>(List.of(photo("p1"), photo("p2")));
        tasks.add(again, tasks.mUploadTasksCallback);
        UploadTasks.singlePool.submit(() -> { }).get();
        assertEquals(2, tasks.getRunTaskNum()); // p1 and p2, not p1 twice
    }
}
