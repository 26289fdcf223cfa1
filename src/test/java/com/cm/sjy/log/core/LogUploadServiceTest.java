/*
 * Checks the log upload from the home page to the server. A log file is written into the log
 * folder and MainActivity is opened. The started-service queue is then drained until a
 * LogUploadService intent appears. That intent creates the service, which must post the file's
 * name and text with cmdName uploadLog and then delete the file.
 */
package com.cm.sjy.log.core;

import static com.cm.sjy.testing.Screen.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.utils.CMFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The home page starts LogUploadService, which posts each log file to the log URL and deletes it once sent. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadServiceTest {

    @Test
    public void theHomePageUploadsTheLogFiles() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.answer("system/error-log-out", ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("dev1");
        File dir = new File(CMFileUtils.LOG_PATH);
        dir.mkdirs();
        // The name ends in _error_log.txt, and the upload below is searched for the body's text.
        File log = new File(dir, "2026-12-14_error_log.txt");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("E boom at HomeFragment".getBytes(StandardCharsets.UTF_8));
        }

        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] upload = new Intent[1];
        // Each poll drains every service start so far and keeps the LogUploadService one, dropping
        // the others.
        Session.waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (LogUploadService.class.getName().equals(i.getComponent().getClassName())) upload[0] = i;
            }
            return upload[0] != null;
        });
        Intent started = upload[0];
        assertNotNull("MainFragment starts the log upload", started);

        // Robolectric records a started service without running it, so the service is created here
        // from the captured intent.
        Robolectric.buildService(LogUploadService.class, started).create();
        assertTrue(Session.waitFor(() -> !cloud.requests("system/error-log-out").isEmpty()));
        FakeServer.Request sent = cloud.requests("system/error-log-out").get(0);
        assertEquals("uploadLog", sent.cmdName());
        assertTrue(sent.body, sent.body.contains("E boom at HomeFragment") && sent.body.contains(log.getName()));
        // Deletion can come after the request is recorded, so it is awaited as well.
        assertTrue(Session.waitFor(() -> !log.exists()));
        assertFalse(log.exists());
    }
}
