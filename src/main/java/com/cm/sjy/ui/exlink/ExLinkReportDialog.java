/*
 * Shows a bottom-anchored, full-width dialog where the user reports a shared link by entering a
 * phone number, a reason and a report type. The entered values are checked first. If they pass,
 * the dialog closes, a progress indicator is shown, and the report is sent through DeviceCmdAgent
 * together with the shareId given to the constructor. If the request fails, the same dialog is
 * shown again so the user can retry.
 */
package com.cm.sjy.ui.exlink;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

public class ExLinkReportDialog extends Dialog {
    NorEditText et_report_phone;
    NorEditText et_report_reason;
    RadioGroup radioGroup;
    private SupportActivity context;
    private String shareId;

    /**
     * The full-screen base style, together with the window settings in onCreate, makes the dialog
     * span the screen width and sit at the bottom.
     */
    public ExLinkReportDialog(SupportActivity context, String shareId) {
        super(context, R.style.FullScreenBaseDialog);
        this.context = context;
        this.shareId = shareId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exlink_report);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        // The gravity and the MATCH_PARENT/WRAP_CONTENT attributes must be applied after
        // setContentView so that they affect the inflated layout.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        initView();
    }

    private void initView() {
        et_report_phone = findViewById(R.id.et_report_phone);
        et_report_reason = findViewById(R.id.et_report_reason);
        radioGroup = findViewById(wspeer.R.id.radio);
        // The first option is preselected, so getCheckedRadioButtonId in goAction always has a
        // selection to map.
        radioGroup.check(R.id.radio1);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        findViewById(R.id.input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.input_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast second tap is ignored, so one press cannot send two reports.
                if (!ViewClickUtil.isFastDoubleClick(v))
                    goAction();
            }
        });
        // The keyboard is opened for the phone field, which is the first field that goAction
        // checks.
        MethodUtils.delayShowSoft(et_report_phone);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden for both fields before the window goes away, whether the user
        // cancels or goAction closes the dialog.
        MethodUtils.hideSoft(context, et_report_phone);
        MethodUtils.hideSoft(context, et_report_reason);
        super.dismiss();
    }

    public void goAction() {
        String phone = et_report_phone.getNorText();
        // The checks stop at the first failure and show its toast, so the phone is checked before
        // the reason and nothing is sent until both pass.
        if (!StringUtils.isPhone(phone)) {
            MethodUtils.showToast(context, R.string.exlink_report_phone_hint);
            return;
        }
        String reason = et_report_reason.getNorText();
        if (StringUtils.isEmptyOrNull(et_report_reason.getNorText())) {
            MethodUtils.showToast(context, R.string.exlink_report_reson);
            return;
        }
        String typeTemp = "";
        // The selected option is turned into the server's type code: radio1 gives "1", radio2 "2",
        // radio3 "3" and radio4 "0". Any other id also gives "1".
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio2:
                typeTemp = "2";
                break;
            case R.id.radio3:
                typeTemp = "3";
                break;
            case R.id.radio4:
                typeTemp = "0";
                break;
            case R.id.radio1:
            default:
                typeTemp = "1";
                break;
        }
        // The value is copied into a final local so the anonymous callback below can capture it.
        String type = typeTemp;
        // The dialog is closed before the request so that only the progress indicator is on screen
        // while it runs.
        dismiss();
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().deviceShareReport(shareId, phone, type, reason, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String message, String data) {
                PDialogUtil.stopProgress();
                if (isSuccess()) {
                    MethodUtils.showToast(context, R.string.operation_success);
                } else {
                    MethodUtils.showToast(context, R.string.operation_fail);
                    // Calling show() on the same instance brings back the dialog that was closed
                    // before the request.
                    show();
                }
            }
        });
    }
}
