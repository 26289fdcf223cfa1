/*
 * Bottom sheet that confirms deleting a number of files, with an optional checkbox to delete them
 * for good. The listener supplies the file count and receives the delete, cancel and dismiss
 * events. It is required: the constructor that takes a listener must be used, and a sheet
 * recreated without one closes itself at once. The message text, the checkbox and the click
 * handlers are set up in initView while the view is created.
 */
package com.cm.sjy.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NormalDeleteDialog extends BaseFullBottomSheetFragment{

    private SupportActivity context;
    private OnDialogListener onDialogListener;

    public NormalDeleteDialog() {
    }

    public NormalDeleteDialog(SupportActivity context, OnDialogListener onDialogListener) {
        this.context = context;
        this.onDialogListener = onDialogListener;
    }

    @ViewInject(R.id.txt_delete)
    TextView txt_delete;
    @ViewInject(R.id.txt_cancle)
    TextView txt_cancle;
    @ViewInject(R.id.detele_state)
    CheckBox detele_state;
    @ViewInject(R.id.detele_content)
    TextView detele_content;
    @ViewInject(R.id.bottom_layout)
    View bottom_layout;

    /**
     * String resource for the message, formatted with the file count. -1 selects the default
     * recycle-tip string.
     */
    int contentRes=-1;
    public NormalDeleteDialog setContentRes(int contentRes) {
        this.contentRes = contentRes;
        return this;
    }
    /**
     * When false, the checkbox is hidden. delete then always reports restore as true, because an
     * untouched checkbox stays unchecked.
     */
    boolean showChecked=true;
    public NormalDeleteDialog showChecked(boolean showChecked) {
        this.showChecked = showChecked;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if(onDialogListener==null){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= View.inflate(getContext(), R.layout.dialog_bottom_action_delete,null);
        x.view().inject(this,view);

        initView();
        return view;
    }

    private void initView() {
        if(contentRes!=-1) {
            // The format string gets fileNum as its argument, so a listener returning 3 fills its
            // placeholder with 3.
            detele_content.setText(String.format(MethodUtils.getString(contentRes),onDialogListener.fileNum()));
        } else {
            detele_content.setText(String.format(MethodUtils.getString(R.string.string_not_to_recycle_tip3),onDialogListener.fileNum()));
        }
        if(!showChecked){
            detele_state.setVisibility(View.GONE);
        }
        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                // Dismissing first means onDismiss runs before onDelete for this click.
                dismiss();
                // restore is true when the box is unchecked, meaning a normal delete, and false
                // when the user asked for a permanent delete.
                onDialogListener.onDelete(!detele_state.isChecked());
                if(detele_state.isChecked()) {
                    //普通上传-勾选页-彻底删除
                    MethodUtils.onUMengEvent(getContext(), "EVENT_349_1");
                }
                // This event is logged on every delete tap, and the one above is logged only for a
                // permanent delete.
                MethodUtils.onUMengEvent(getContext(), "EVENT_349_2");
            }
        });
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                    return;
                }
                // Tapping the outer layout reports onCancle first, then dismiss triggers
                // onDismiss.
                onDialogListener.onCancle();
                dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void dismiss() {
        // Every dismiss made through this method reports onDismiss, including the one done after a
        // delete.
        onDialogListener.onDismiss();
        super.dismiss();
    }

    public void show(){
        // context comes only from the two-argument constructor. The current time in milliseconds
        // is used as the tag, so two sheets shown in the same millisecond would share a tag.
        show(context.getSupportFragmentManager(), System.currentTimeMillis()+"");
    }

    private interface OnActionClickListener {
        int fileNum();
        void onDelete(boolean restore);
        void onCancle();
        void onDismiss();
    }

    /**
     * Empty defaults so callers override only the events they need. fileNum returns 0 unless it is
     * overridden.
     */
    public static class OnDialogListener implements OnActionClickListener{

        @Override
        public int fileNum() {
            return 0;
        }

        @Override
        public void onDelete(boolean restore) {
        }

        @Override
        public void onCancle() {

        }

        @Override
        public void onDismiss() {
        }
    }
}
