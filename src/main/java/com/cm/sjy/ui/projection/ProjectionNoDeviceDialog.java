/*
 * A bottom sheet shown when no cast device is found. It offers two buttons, which dismiss the
 * sheet and then report the choice through Listener as either a request for help or a retry.
 */
package com.cm.sjy.ui.projection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ProjectionNoDeviceDialog extends BaseFullBottomSheetFragment {
    private SupportActivity context;
    private Listener listener;

    /**
     * This constructor leaves context and listener null. Clicks then report nothing, and show()
     * needs the context, so callers use the two-argument form.
     */
    public ProjectionNoDeviceDialog() {
    }

    public ProjectionNoDeviceDialog(SupportActivity context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.dialog_projection_no_device, null);
        // xUtils binds the @Event handlers below to the views in this layout, so injection must
        // happen before the view is returned.
        x.view().inject(this, v);
        initView();
        return v;
    }

    private void initView() {
    }

    @Event(R.id.textView_left)
    private void onClickLeft(View view) {
        // Rapid repeat taps are dropped so the listener is not called twice.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        dismiss();

        if (listener != null) {
            listener.toHelp();
        }
    }

    @Event(R.id.textView_right)
    private void onClickRight(View view) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        this.dismiss();
        if (listener != null) {
            listener.toReTry();
        }
    }

    public void show() {
        // The current time is used as the fragment tag, so each showing gets its own tag.
        super.show(context.getSupportFragmentManager(), System.currentTimeMillis() + "");
    }

    public interface Listener {
        void toHelp();

        void toReTry();
    }
}
