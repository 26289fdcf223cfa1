/*
 * Shows a full-height bottom sheet whose one button fetches share info for a share id and
 * extraction code through ExLinkHelper. It is built with the activity, share id and code, and
 * show() clears the clipboard and adds the sheet to that activity's fragment manager. If the fetch
 * reports failure, a new sheet with the same values appears.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.utils.SystemUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExLinkCheckSuccessDialog extends BaseFullBottomSheetFragment {
    String shareId;
    String code;
    private SupportActivity context;
    @ViewInject(R.id.ok_login)
    Button ok_login;

    public ExLinkCheckSuccessDialog() {
    }

    /**
     * The activity is used both to show the sheet and as the context for ExLinkHelper; the
     * no-argument constructor leaves it null, which onCreate treats as a restore.
     */
    public ExLinkCheckSuccessDialog(SupportActivity context, String shareId, String code) {
        this.context = context;
        this.shareId = shareId;
        this.code = code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if (context == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.dialog_exlink_check_success, null);
        x.view().inject(this, v);
        initView();
        return v;
    }

    private void initView() {
        ok_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps on the same view id inside the click window are ignored, so one
                // tap starts at most one fetch.
                if(ViewClickUtil.isFastDoubleClick(v.getId())){
                    return;
                }
                dismiss();
                ExLinkHelper.instance().getShareInfo(context, shareId,new ExLinkHelper.SuccessToExLinkRes(){
                    @Override
                    public void onResult(boolean check) {
                        // This sheet is already dismissed by then, so a false result shows a fresh
                        // instance that carries the same context, share id and code.
                        if(!check){
                            new ExLinkCheckSuccessDialog(context, shareId,code).show();
                        }else{
                            dismiss();
                        }
                    }
                }, code);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void show() {
        // The sheet is skipped once the fragment manager has saved its state; the timestamp gives
        // each shown instance its own tag.
        if(!context.getSupportFragmentManager().isStateSaved()){
            new SystemUtils().clearClipboardMessage(context);
            this.show(context.getSupportFragmentManager(), "" + System.currentTimeMillis());
        }
    }
}
