/*
 * Shows a dialog asking the user to choose between two actions. Each button runs its callback and
 * then closes the dialog. A checkbox state can be read back through isChecked after the dialog has
 * been created. The callback may be null, in which case the buttons only close the dialog.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

public class NoSetLoginPwd extends Dialog {

    private CheckBox cb_1;
    /**
     * Title string resource shown only when positive. onCreate reads it, so it must be set before
     * the dialog is first shown.
     */
    int titleId=0;

    public interface Click {
        void onLeft();
        void onRight();
    }
    private Click onClick;

    public NoSetLoginPwd(Context context,Click onClick) {
        super(context, R.style.FullScreenBaseDialog);
        // Touches outside the dialog do not close it, so a button is the way out.
        setCanceledOnTouchOutside(false);
        this.onClick = onClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_set_pwd);
        try {
            // Each handler drops a repeat tap on the same view id, calls the callback, then
            // dismisses. The callback therefore runs while the dialog is still showing.
            findViewById(R.id.btn_no_bind).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    if(onClick!=null){
                        onClick.onLeft();
                    }
                    dismiss();
                }
            });
            findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    if(onClick!=null){
                        onClick.onRight();
                    }
                    dismiss();
                }
            });
            if (titleId > 0) {
                ((TextView) findViewById(R.id.txt_title)).setText(titleId);
            }
            // cb_1 stays null until onCreate reaches this line, which isChecked relies on.
            cb_1=findViewById(R.id.cb_1);
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
    }

    /**
     * Returns false instead of throwing when cb_1 is still null, for example before onCreate or
     * after a layout lookup failed.
     */
    public boolean isChecked(){
        boolean b=false;
        try{
            b=cb_1.isChecked();
        }catch (Exception e){
            LogUtils.e(e.toString());
        }
        return b;
    }
}
