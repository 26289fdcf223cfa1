/*
 * Builds FileBrowserActivity from a sticky LocalFileBrowserStickyEvent posted before the activity
 * starts, presses its document button and follows the started intents, building each next activity
 * from its intent. Files are written as UTF-8 text in the app's external files dir, so the paths
 * checked in intents and the sizes checked through the content provider belong to real files.
 */
package com.cm.sjy.ui.remote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.ui.remote.browser.tbs.TbsFileActivity;
import com.cm.weixiangji.R;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Files opened from the download list's file browser: a .txt book in the reader, a PDF
 * through the X5 (TBS) page, which, without its core, hands it to a system app through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    /**
     * Robolectric's application, set fresh in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Session.reset();
        app = RuntimeEnvironment.getApplication();
        Session.agreed();
        // all-files access granted (what the reader path asks for)
        shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /** The download list's browser on the file, as DownloadCFragment opens it. */
    private FileBrowserActivity browse(File file, String mime) {
        // The item carries the file's absolute path, MIME type and length; the same item is both
        // the single list entry and the current one in the event.
        LocalFileItem item = new LocalFileItem();
        item.name = file.getName();
        item.fileUrl$Local = file.getAbsolutePath();
        item.mime_type = mime;
        item.fileLen = file.length();
        item.isDownloadFile = true;
        List<LocalFileItem> items = new ArrayList<>();
        items.add(item);
        // Posted sticky before the activity exists; a sticky event stays available to subscribers
        // that register later.
        EventBus.getDefault().postSticky(new LocalFileBrowserStickyEvent(items, item, false));
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        // The wait's result is not checked here; the tests check the button themselves.
        Session.waitFor(() -> browser.findViewById(R.id.btn_bottom_doc) != null);
        return browser;
    }

    private File write(String name, String text) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        // try-with-resources closes the stream before browse reads the file's length.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void aTxtBookOpensInTheReader() throws Exception {
        File book = write("story.txt", "Chapter 1\nOnce upon a time.\n");
        FileBrowserActivity browser = browse(book, "text/plain");
        View open = browser.findViewById(R.id.btn_bottom_doc);
        assertNotNull(open);
        Screen.press(open);
        // The reader may be started after the press returns, so the test waits until an intent is
        // queued before taking it.
        Session.waitFor(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent reader = shadowOf(browser).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // The reader gets the book's own path as the intent data.
        assertEquals(book.getAbsolutePath(), reader.getData().getPath());
        FBReader shown = Robolectric.buildActivity(FBReader.class, reader).setup().get();
        // The built reader must show the book's second line as text.
        assertNotNull(Screen.text(shown.getWindow().getDecorView(), "Once upon a time."));
    }

    @Test
    public void aPdfFallsBackFromX5ToASystemAppThroughTheFileProvider() throws Exception {
        // The content is the 8 bytes of "%PDF-1.4", so the provider's SIZE below must be 8.
        File pdf = write("manual.pdf", "%PDF-1.4");
        FileBrowserActivity browser = browse(pdf, "application/pdf");
        Screen.press(browser.findViewById(R.id.btn_bottom_doc));
        Intent tbs = shadowOf(browser).getNextStartedActivity();
        assertEquals(TbsFileActivity.class.getName(), tbs.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), tbs.getStringExtra("filePath"));

        TbsFileActivity x5 = Robolectric.buildActivity(TbsFileActivity.class, tbs).setup().get();
        // Without an X5 core the page hands off and finishes; the wait covers a hand-off that
        // happens after setup returns.
        Session.waitFor(x5::isFinishing);
        assertTrue("the X5 page closes after handing off", x5.isFinishing());
        Intent view = shadowOf(x5).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.cm.weixiangji.fileProvider", view.getData().getAuthority());
        // The view intent grants read access on the content URI, so the receiving app can open it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the receiving app finds the file behind the provider's uri
        try (android.database.Cursor c = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // DISPLAY_NAME and SIZE, the standard OpenableColumns, must match the written file.
            assertEquals("manual.pdf", c.getString(c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), c.getLong(c.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }
}
