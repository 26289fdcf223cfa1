/*
 * A full-screen privacy-policy dialog whose OK and cancel buttons store the user's answer as a
 * boolean under "agressPrivacyPloicy" in WorkApp.getShare(), then report it through
 * OnFinishListener. checkAgress is the entry point: it reads that flag and, when it is false,
 * shows a new dialog and returns false, so the caller learns the answer later from onFinish. Links
 * tapped in the two PrivacyTextView areas go through showPrivacy, which opens WebViewActivity with
 * the title, URL and a view type as extras. The _SJY, _DX, _LT and _YD getter/setter pairs keep
 * separate flags under their own keys, and checkAgressToast reads only the _SJY one.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.webview.WebViewActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import views.PrivacyTextView;

public class PrivacyPolicyDialog extends Dialog {

    private Context context;
    OnFinishListener mListener;

    public PrivacyPolicyDialog(Context context, OnFinishListener listener) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        // Only the two buttons close the dialog from a touch; a cancel by other means dismisses
        // without calling mListener or writing the flag.
        setCanceledOnTouchOutside(false);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        PrivacyTextView pt = findViewById(R.id.dialog_privacy_content1);
        pt.setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
            @Override
            public void onPrivacyClick(String lianjieName, String url) {
                // Debounces link taps so a quick double tap does not start two WebViewActivity
                // screens.
                if (ViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                // Uses the constructor's context field, so the web page starts from the same
                // context the dialog was built with.
                showPrivacy(context, lianjieName, url);
            }

            @Override
            public void onCheckBoxClick(boolean checked) {

            }
        });
        // Reuses pt for the second text area, which gets an identical link handler.
        pt = findViewById(R.id.dialog_privacy_content2);
        pt.setOnPrivacyListener(new PrivacyTextView.OnPrivacyListener() {
            @Override
            public void onPrivacyClick(String lianjieName, String url) {
                if (ViewClickUtil.isFastDoubleClick()) {
                    return;
                }
                showPrivacy(context, lianjieName, url);
            }

            @Override
            public void onCheckBoxClick(boolean checked) {

            }
        });
        // Any exception while wiring the buttons is only logged, leaving the buttons without
        // handlers.
        try {

            findViewById(R.id.btn_ok).setOnClickListener(view -> {
                // The flag is written before dismiss and the callback, so a listener that calls
                // isAgress already sees the new answer.
                setAgress(true);
                dismiss();
                if (mListener != null) {
                    mListener.onFinish(true);
                }
            });

            findViewById(R.id.btn_cancel).setOnClickListener(view -> {
                setAgress(false);
                dismiss();
                if (mListener != null) {
                    mListener.onFinish(false);
                }
            });

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Reads the _SJY flag, which setAgress does not write; only setAgressSJY changes it. When
     * false it shows a toast and returns false, with no dialog.
     */
    public static boolean checkAgressToast(Context context) {
        boolean isAgress = isAgressSJY();
        if (!isAgress) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.privacy_text_all_noclick_tip));
            return false;
        }
        return true;
    }

    /**
     * Returns true at once when the flag is already set; otherwise returns false, and the user's
     * choice arrives later through listener.onFinish.
     */
    public static boolean checkAgress(Context context, OnFinishListener listener) {
        boolean isAgress = isAgress();
        if (!isAgress) {
            new PrivacyPolicyDialog(context, listener).show();
            return false;
        }
        return true;
    }

    /**
     * Constants.WebViewType.APP_PRIVACY is passed through unchanged as the WEB_VIEW extra.
     */
    public static void showPrivacy(Context context, String lianjieName, String url) {
        showPrivacy(context, lianjieName, url, Constants.WebViewType.APP_PRIVACY);
    }

    /**
     * The extra keys "WEB_VIEW", "WEB_VIEW_TITLE" and "WEB_VIEW_URL" are the ones WebViewActivity
     * is started with here; web_view is put as an int.
     */
    public static void showPrivacy(Context context, String lianjieName, String url, int web_view) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_VIEW", web_view);
        intent.putExtra("WEB_VIEW_TITLE", lianjieName);
        intent.putExtra("WEB_VIEW_URL", url);
        context.startActivity(intent);
    }


    /**
     * Defaults to false when the key was never written, so before any answer the user counts as
     * not having agreed.
     */
    public static boolean isAgress() {
        return WorkApp.getShare().getBoolean("agressPrivacyPloicy", false);
    }

    public static void setAgress(boolean b) {
        WorkApp.getShare().put("agressPrivacyPloicy", b);
    }

    public static boolean isAgressSJY() {
        return WorkApp.getShare().getBoolean("agressPrivacyPloicy_SJY", false);
    }

    public static void setAgressSJY(boolean b) {
        WorkApp.getShare().put("agressPrivacyPloicy_SJY", b);
    }

    public static boolean isAgressDX() {
        return WorkApp.getShare().getBoolean("agressPrivacyPloicy_DX", false);
    }

    public static void setAgressDX(boolean b) {
        WorkApp.getShare().put("agressPrivacyPloicy_DX", b);
    }

    public static boolean isAgressLT() {
        return WorkApp.getShare().getBoolean("agressPrivacyPloicy_LT", false);
    }

    public static void setAgressLT(boolean b) {
        WorkApp.getShare().put("agressPrivacyPloicy_LT", b);
    }

    public static boolean isAgressYD() {
        return WorkApp.getShare().getBoolean("agressPrivacyPloicy_YD", false);
    }

    public static void setAgressYD(boolean b) {
        WorkApp.getShare().put("agressPrivacyPloicy_YD", b);
    }

    /**
     * onFinish gets true from the OK button and false from the cancel button.
     */
    public interface OnFinishListener {
        void onFinish(boolean b);
    }
}
