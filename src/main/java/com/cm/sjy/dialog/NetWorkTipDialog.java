/*
 * Shows a network help dialog with two hint images chosen by device type, and closes on either of
 * its two buttons or a tap outside. Window sizing runs after setContentView, so the content fills
 * the width at its natural height, centered. An error during setup is logged and leaves the dialog
 * as inflated.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

public class NetWorkTipDialog extends Dialog {

    public NetWorkTipDialog(Context context) {
        super(context, R.style.FullScreenBaseDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_status_info);

        try {

            findViewById(R.id.layout_right).setOnClickListener(v -> dismiss());
            findViewById(R.id.btn_info).setOnClickListener(v -> dismiss());
            ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
            ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);


            // When isNotFirstDevice is true the dialog shows its own near-field and far-end
            // pictures; otherwise it shows the default pair.
            if (WorkApp.isNotFirstDevice()) {
                imageView1.setImageResource(R.drawable.hint_nearfield_cumebox2_pic);
                imageView2.setImageResource(R.drawable.hint_farend_cumebox2_pic);
            } else {
                imageView1.setImageResource(R.drawable.hint_nearfield_pic);
                imageView2.setImageResource(R.drawable.hint_farend_pic);
            }

            Window window = getWindow();
            if (null != window) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
