/*
 * A bottom-anchored, full-width dialog where a link is typed or pasted. The double-tap-guarded
 * copy button and the keyboard's GO action both run goAction. goAction parses the text with
 * ExLinkHelper.checkUrl and checkExLinkShareId, falls back to a cached code and hands off to
 * getShareInfo. The dialog hides while the request runs and reappears if it fails, and the static
 * isShow tracks whether one is on screen.
 */
package com.cm.sjy.ui.exlink;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

public class ExLinkInputDialog extends Dialog {
    private SupportActivity context;

    public ExLinkInputDialog(SupportActivity context) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_exlink);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        initView();
    }

    NorEditText et_link;

    private void initView() {
        findViewById(R.id.input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.input_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewClickUtil.isFastDoubleClick(v))
                    goAction();
            }
        });
        et_link = findViewById(R.id.et_link);
        et_link.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning true consumes the GO action; other editor actions fall through to default
            // handling.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是“GO”键
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    goAction();
                    return true;
                }
                return false;
            }
        });
        MethodUtils.delayShowSoft(et_link);
    }

    /**
     * The keyboard is hidden through et_link before the window goes away. isShow is cleared on
     * every dismiss, including the one at the start of goAction.
     */
    @Override
    public void dismiss() {
        MethodUtils.hideSoft(context, et_link);
        super.dismiss();
        isShow = false;
    }

    /**
     * Static, so it is shared by every instance and reflects the last show or dismiss of any of
     * them.
     */
    public static boolean isShow = false;

    @Override
    public void show() {
        super.show();
        isShow = true;
    }

    //解析输入的链接并打开
    public void goAction() {
        // Dismissing first hides the dialog during the request. A Dialog runs onCreate only once,
        // so a later show() brings back the same et_link with the typed text.
        dismiss();
        String[] urls = ExLinkHelper.instance().checkUrl(et_link.getNorText());
        String url = urls[0];
        String urlCode = urls[1];
        url = url.trim();
        String shareId = ExLinkHelper.instance().checkExLinkShareId(url);
        // With no shareId the user sees the input hint toast and the dialog stays closed.
        if (shareId.isEmpty()) {
            MethodUtils.showToast(context, R.string.exlink_input_hint);
            return;
        }
        if (StringUtils.isEmptyOrNull(urlCode)) {
            urlCode = ExLinkInfoTransLogic.instance().getCodeByShareIdInCache(shareId);
        }
        String finalUrlCode = urlCode;
        // The callback reopens the dialog when the request fails and dismisses it again on
        // success.
        ExLinkHelper.instance().getShareInfo(context, shareId, isSuccess -> {
            if (!isSuccess) {
                show();
            } else {
                dismiss();
            }
        }, finalUrlCode);
    }
}
