package com.zenvovel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.zenvovel.util.TxtCatalogsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

/**
 * What the reader's menus need from the open book and the reader settings. Built on the reader
 * activity: the book is the file the activity was opened with, its table of contents comes from
 * TxtCatalogsUtil, the reading position is the first paragraph shown in the reader's list, and the
 * settings (colour style, font size, page-turn effect, brightness) are kept in the reader's
 * preferences, with the brightness applied to the activity's window.
 */
public class FBReaderHelper {

    private static final String PREFERENCES = "fbreader_helper";
    private static final String KEY_COLOR_STYLE = "colorStyle";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_SLIDE_ANIM = "slideAnim";
    private static final String KEY_BRIGHTNESS = "screenBrightness";

    private final Activity mActivity;
    private final FBReaderApp mFBReaderApp = new FBReaderApp();
    private final SharedPreferences mPreferences;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile BookModel mBookModel;
    private final TOCTree mEmptyTree = new TOCTree();

    public FBReaderHelper(Activity activity) {
        mActivity = activity;
        mPreferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public FBReaderApp getFBReaderApp() {
        return mFBReaderApp;
    }

    /**
     * Loads the book once (off the main thread), then runs action on the main thread.
     */
    public void bindToService(Runnable action) {
        if (mBookModel != null) {
            mHandler.post(action);
            return;
        }
        new Thread(() -> {
            loadBook();
            mHandler.post(action);
        }, "FBReaderHelper").start();
    }

    /**
     * The root of the table of contents; an empty root while the book is not loaded.
     */
    public TOCTree getBookTOCTree() {
        BookModel model = mBookModel;
        return model == null ? mEmptyTree : model.TOCTree;
    }

    /**
     * The book's file name without its extension.
     */
    public String getBookTitle() {
        File file = getBookFile();
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The chapter the reader is in: the last chapter that starts at or before the first paragraph
     * on screen; null before the first chapter or when nothing is open.
     */
    public TOCTree getCurTOCTree() {
        int index = currentChapterIndex();
        return index < 0 ? null : getBookTOCTree().subtrees().get(index);
    }

    /**
     * The chapter before the current one, or null.
     */
    public TOCTree getCurPreTOCTree() {
        int index = currentChapterIndex();
        return index <= 0 ? null : getBookTOCTree().subtrees().get(index - 1);
    }

    /**
     * The chapter after the current one, or null; before the first chapter this is the first one.
     */
    public TOCTree getCurNextTOCTree() {
        List<TOCTree> chapters = getBookTOCTree().subtrees();
        int index = currentChapterIndex();
        return index + 1 < chapters.size() ? chapters.get(index + 1) : null;
    }

    /**
     * Scrolls the reader to the start of this chapter.
     */
    public void openBookTo(TOCTree tocTree) {
        if (tocTree == null || tocTree.getReference() == null) {
            return;
        }
        final int paragraph = tocTree.getReference().ParagraphIndex;
        mActivity.runOnUiThread(() -> {
            ListView listView = findReaderList(mActivity.getWindow().getDecorView());
            if (listView != null) {
                listView.setSelection(paragraph);
            }
        });
    }

    /**
     * One of "defaultLight", "color_cfcfcf", "COLOR_BFA875", "COLOR_8AB990", "defaultDark".
     */
    public String getColorStyle() {
        return mPreferences.getString(KEY_COLOR_STYLE, "defaultLight");
    }

    public void setColorStyle(String colorStyle) {
        mPreferences.edit().putString(KEY_COLOR_STYLE, colorStyle).apply();
    }

    /**
     * Font size in the steps of the font slider.
     */
    public int getFontSize() {
        return mPreferences.getInt(KEY_FONT_SIZE, 18);
    }

    public void setFontSize(int fontSize) {
        mPreferences.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    public ZLViewEnums.Animation getSlideAnim() {
        String name = mPreferences.getString(KEY_SLIDE_ANIM, ZLViewEnums.Animation.slide.name());
        try {
            return ZLViewEnums.Animation.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ZLViewEnums.Animation.slide;
        }
    }

    public void setSlideAnim(ZLViewEnums.Animation animation) {
        mPreferences.edit().putString(KEY_SLIDE_ANIM, animation.name()).apply();
    }

    /**
     * Reader brightness in percent (0-100): the value set last, or the system brightness.
     */
    public int getScreenBrightness() {
        if (mPreferences.contains(KEY_BRIGHTNESS)) {
            return mPreferences.getInt(KEY_BRIGHTNESS, 50);
        }
        try {
            int system = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            return system * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            return 50;
        }
    }

    /**
     * Sets the brightness of the reader window, in percent; 0 is kept just above black.
     */
    public void setScreenBrightness(int percent) {
        final int value = Math.max(0, Math.min(percent, 100));
        mPreferences.edit().putInt(KEY_BRIGHTNESS, value).apply();
        mActivity.runOnUiThread(() -> {
            WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
            attributes.screenBrightness = Math.max(value, 1) / 100f;
            mActivity.getWindow().setAttributes(attributes);
        });
    }

    private int currentChapterIndex() {
        List<TOCTree> chapters = getBookTOCTree().subtrees();
        ListView listView = findReaderList(mActivity.getWindow().getDecorView());
        int position = listView == null ? 0 : listView.getFirstVisiblePosition();
        int current = -1;
        for (int i = 0; i < chapters.size(); i++) {
            TOCTree.Reference reference = chapters.get(i).getReference();
            if (reference != null && reference.ParagraphIndex <= position) {
                current = i;
            }
        }
        return current;
    }

    private static ListView findReaderList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findReaderList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private File getBookFile() {
        Uri data = mActivity.getIntent() == null ? null : mActivity.getIntent().getData();
        return data == null || data.getPath() == null ? null : new File(data.getPath());
    }

    /**
     * One paragraph per line of the book, each keeping its line break, then the table of contents.
     */
    private synchronized void loadBook() {
        if (mBookModel != null) {
            return;
        }
        ZLTextPlainModel textModel = new ZLTextPlainModel();
        File file = getBookFile();
        if (file != null && file.isFile()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), detectCharset(file)))) {
                String line;
                boolean first = true;
                while ((line = reader.readLine()) != null) {
                    if (first && line.startsWith("\uFEFF")) {
                        line = line.substring(1);
                    }
                    first = false;
                    textModel.addTextParagraph(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BookModel model = new BookModel(textModel);
        TxtCatalogsUtil.parseTxtCatalogs(model);
        mBookModel = model;
    }

    /**
     * UTF-16 by its byte-order mark, UTF-8 if the start of the file decodes as UTF-8, else GBK.
     */
    private static Charset detectCharset(File file) throws IOException {
        byte[] head = new byte[64 * 1024];
        int length = 0;
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                length += read;
            }
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return StandardCharsets.UTF_16LE;
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return StandardCharsets.UTF_16BE;
        }
        // A character cut at the end of the sample is not an error: up to 3 bytes are dropped.
        for (int cut = 0; cut <= Math.min(3, length); cut++) {
            try {
                StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(Arrays.copyOf(head, length - cut)));
                return StandardCharsets.UTF_8;
            } catch (CharacterCodingException e) {
                if (length < head.length) {
                    break;
                }
            }
        }
        return Charset.forName("GBK");
    }
}
