/*
 * Clipboard helpers for copying text, reading the current plain-text clip and clearing it. The
 * instance method copy reports its outcome by posting SUCCESS or FAIL to a Handler bound to the
 * main looper, which shows a toast from a string resource. copyClipboard is a static variant with
 * no toast. Each call looks up the clipboard service from the Context passed in.
 */
package com.cm.sjy.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cm.sjy.base.WorkApp;
import com.cm.weixiangji.R;

public class SystemUtils {


    /**
     * These are the message what codes that copy posts and handleMessage switches on.
     */
    int SUCCESS = 1;
    int FAIL = -1;

    /**
     * 复制内容到粘贴板
     *
     * @param content
     */
    public void copy(Context context, String content) {
        try {
            ClipboardManager aNewcbm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the legacy setText call. A missing service or any other exception reaches the
            // catch and posts FAIL.
            aNewcbm.setText(content);

            handler.sendEmptyMessage(SUCCESS);
        } catch (Exception e) {
            LogUtils.i(e.toString());
            handler.sendEmptyMessage(FAIL);
        }

    }

    /**
     * The handler is built on the main looper, so the toast appears on the UI thread whichever
     * thread called copy. Each SystemUtils instance owns its own handler.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SUCCESS) {
                MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.copy_success));

            } else if (msg.what == FAIL) {
                MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.copy_fail));
            }
        }
    };


    public static void copyClipboard(Context context, String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public String getClipboardMessage(Context context) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        String content = "";
        // Only a primary clip whose description includes text/plain is read, and only its first
        // item. Blank text and the text "null" come back as the empty string.
        if (clipboard != null &&
                clipboard.hasPrimaryClip() &&
                clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            try {
                ClipData clipData = clipboard.getPrimaryClip();
                if (null != clipData) {
                    ClipData.Item text = clipData.getItemAt(0);
                    if (null != text.getText()) {
                        content = text.getText().toString();
                        if (!StringUtils.isEmptyOrNull(content)) {
                            System.out.println(content + "");
                        } else {
                            content = "";
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return content;
    }

    public void clearClipboardMessage(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // clearPrimaryClip exists from API 28 onward. Older versions overwrite the clip with
            // an empty plain-text clip instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// 9.0
                clipboardManager.clearPrimaryClip();
            } else {
                ClipData clipData = ClipData.newPlainText(null, null);
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
