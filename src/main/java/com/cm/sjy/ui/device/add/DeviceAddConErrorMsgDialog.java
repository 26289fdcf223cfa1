/*
 * Bottom-sheet dialog that shows an error message with a retry button. The message comes through
 * the constructor and is written into the TextView in onStart. Retry notifies the single-action
 * callback and then dismisses the dialog.
 */
package com.cm.sjy.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.utils.ViewClickUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import wspeer.R;

public class DeviceAddConErrorMsgDialog extends BaseFullBottomSheetFragment {

    @ViewInject(R.id.message)
    TextView message;
    String errorMsg;

    /**
     * An instance built through this constructor has a null errorMsg, because the message is not
     * kept in arguments.
     */
    public DeviceAddConErrorMsgDialog() {
    }

    public DeviceAddConErrorMsgDialog(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), com.cm.weixiangji.R.layout.dialog_device_add_error_msg, null);
        // Binds the @ViewInject fields and the @Event handler to the inflated view.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The text is set each time the dialog starts, after injection has filled the view field.
        message.setText(errorMsg);
    }

    @Event(R.id.bt_retry)
    private void onClick(View view) {
        // A quick second tap is ignored; the callback is optional, and the dialog is dismissed in
        // either case.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (singleActionCallBack != null) {
            singleActionCallBack.onAction();
        }
        dismiss();
    }

}
