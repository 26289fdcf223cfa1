/*
 * Bottom sheet dialog offering two backup targets, device and phone, plus cancel. onCreate sets
 * the layout, pins the window to the bottom at full width with the dialog animation, and wires the
 * buttons. Each option dismisses the dialog first and then calls the listener, if one is set.
 * setOnPopItemClickListener returns the dialog so the call can be chained before show.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

public class SelectBakTypeDialog extends Dialog {
    /**
     * Read when a button is tapped, so setting it after show still works; while it is null, the
     * options only dismiss.
     */
    private OnPopItemClickListener mOnPopItemClickListener;
    Context context;
    private Window window = null;

    public SelectBakTypeDialog(Activity context) {
        super(context, R.style.dialog_bottom_full);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged, so the dialog can still appear with some
        // buttons not wired.
        try {
            setContentView(R.layout.popup_select_bak_type);
            window = this.getWindow();
            window.getAttributes();
            // 设置显示位置
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_animation);
            // MATCH_PARENT width makes the sheet span the screen; the height follows the layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            findViewById(R.id.txt_wallet_bak_cancel).setOnClickListener(view -> dismiss());
            findViewById(R.id.txt_wallet_bak_device).setOnClickListener(view -> {
                dismiss();
                if (null != mOnPopItemClickListener) {
                    mOnPopItemClickListener.bakDevice();
                }
            });
            findViewById(R.id.txt_wallet_bak_phone).setOnClickListener(view -> {
                dismiss();
                if (null != mOnPopItemClickListener) {
                    mOnPopItemClickListener.bakPhone();
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnPopItemClickListener {
        void bakDevice();

        void bakPhone();
    }

    public SelectBakTypeDialog setOnPopItemClickListener(OnPopItemClickListener onPopItemClickListener) {
        this.mOnPopItemClickListener = onPopItemClickListener;
        return this;
    }

}
