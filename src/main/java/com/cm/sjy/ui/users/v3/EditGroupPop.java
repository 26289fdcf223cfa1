/*
 * Small popup, shown above a group tag, whose whole content view acts as a delete button. The
 * owner supplies a Listener; a tap calls its delete and then dismisses the popup.
 */
package com.cm.sjy.ui.users.v3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cm.weixiangji.R;

public class EditGroupPop extends PopupWindow {

    public interface Listener {
        void delete();
    }

    Context context;
    private Listener listener;

    public EditGroupPop(final Activity context, Listener listener) {
        this.context = context;
        this.listener = listener;

        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_edit_group, null);
        // The listener is called before dismissing, so it runs while the popup is still attached.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditGroupPop.this.listener != null) {
                    EditGroupPop.this.listener.delete();
                }
                dismiss();
            }
        });

        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the keyboard and input keep focus; together with the background
        // drawable, outside touches can dismiss it.
        setFocusable(false);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }
}
