/*
 * Shows a toast-like message popup near the bottom of the screen, with an optional action button,
 * and closes it three seconds after show. The button appears only when a click listener is given;
 * tapping it dismisses the popup and then forwards the click. A tap outside also dismisses it.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class SafetyBoxPop extends PopupWindow {

    private final Activity activity;

    public SafetyBoxPop(Activity activity, String info, View.OnClickListener onClickListener) {
        super(activity);
        this.activity = activity;
        final View root   = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_bottom_toast, null);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        TextView text = root.findViewById(R.id.txt_toast_content);
        TextView btn  = root.findViewById(R.id.txt_toast_btn);
        // With no listener the button is removed from the layout, leaving only the message.
        if (null == onClickListener) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setOnClickListener(v -> {
                dismiss();
                onClickListener.onClick(v);
            });
        }
        text.setText(info);
    }

    public void show() {
        // Posted before showing. The isShowing check makes it do nothing if the button or an
        // outside tap has already closed the popup. Each call to show posts another timer.
        getContentView().postDelayed(() -> {
            if (isShowing()) {
                dismiss();
            }
        }, 3000);

        // The activity's decor view acts only as the token for the window; the popup is shown at the bottom
        // of the screen, lifted by the dp150 dimension.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, (int) MethodUtils.getDimension(R.dimen.dp150));
    }
}
