/*
 * Shows a non-cancelable progress dialog that counts finished items against a total fixed at
 * construction. The owner calls addSuccess with each batch of finished items, and the bar and text
 * are redrawn from the running total. The views are built in the constructor, so addSuccess works
 * even before show. The Back key is swallowed, and dismiss is ignored once the owning Activity is
 * finishing, so the dialog closes only through code.
 */
package com.cm.sjy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class DeleteFileProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView textView;
    private Activity context;
    int allSize;
    int currentProgress;

    public DeleteFileProgressDialog(Context context, int allSize) {
        super(context, R.style.Dialog_bocop);
        // The cast requires an Activity; any other Context throws ClassCastException here. The
        // stored Activity is read later only by dismiss.
        this.context = (Activity) context;
        this.allSize = allSize;
        // init runs in the constructor rather than onCreate, so progressBar and textView exist
        // before the first addSuccess call.
        init();
    }

    private void init() {
        View rootView = View.inflate(getContext(), R.layout.dialog_delete_repeat_file_progress_layout, null);
        setContentView(rootView);
        textView = (TextView) rootView.findViewById(R.id.tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        getWindow().setWindowAnimations(R.anim.alpha_in);
        setTranslucentStatus();
        setCancelable(false);
        initData();
    }

    private void initData() {
        // The max is the item total, so progress is set in items, not percent.
        progressBar.setMax(allSize);
        // Adding zero draws the starting text, for example "0 of allSize", without changing the
        // count.
        addSuccess(0);
    }

    /**
     * num is a delta added to the running total, not an absolute value; calling with 3 and then 2
     * on a total of 10 shows 5 of 10.
     */
    public void addSuccess(int num) {
        currentProgress += num;

        progressBar.setProgress(currentProgress);
        textView.setText(MethodUtils.getString(R.string.operater_progress, currentProgress, allSize));
    }

    @Override
    public void show() {
        super.show();
    }

    private void setTranslucentStatus() {
        // From Lollipop on, content is laid out under a transparent status bar; older versions
        // only set the translucent-status flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View view = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            view.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void dismiss() {
        // When the Activity is gone or finishing, the call returns silently and the dialog is left
        // as it is.
        if (null == context|| context.isFinishing()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so together with setCancelable(false) the user cannot close the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
