/*
 * Bottom sheet that lists actions as rows, with an optional header and a cancel area. The listener
 * supplies the rows, the header bean and the cancel text, and is told which row was tapped or that
 * the user cancelled. A sheet recreated without a listener closes at once. Rows, header and cancel
 * text are all read once, in initView while the view is created. PopAdapter draws each
 * BottomActionPopBean row, with an optional left image, hint line and text colours. A colour of 0
 * keeps the layout's own colour. Colour resource ids are resolved through the application
 * instance, and errors there are printed and skipped.
 */
package com.cm.sjy.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NormalListBottomImageDialog extends BaseFullBottomSheetFragment{

    private SupportActivity context;
    private OnDialogListener onDialogListener;

    public NormalListBottomImageDialog() {
    }

    public NormalListBottomImageDialog(SupportActivity context, OnDialogListener onDialogListener) {
        this.context = context;
        this.onDialogListener = onDialogListener;
    }
    @ViewInject(R.id.top_layout)
    View top_layout;
    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;
    @ViewInject(R.id.top_dialog_tx2)
    TextView top_dialog_tx2;

    @ViewInject(R.id.recy)
    private RecyclerView mRecyclerView;
    private PopAdapter mAdapter;
    @ViewInject(R.id.txt_cancle)
    TextView txt_cancle;
    @ViewInject(R.id.bottom_layout)
    View bottom_layout;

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
        View view= View.inflate(getContext(), R.layout.dialog_bottom_action_sheet,null);
        x.view().inject(this,view);
        initView();
        return view;
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener receives a new empty list and returns the rows to show. The default returns
        // that list unchanged, which gives an empty sheet.
        mAdapter=new PopAdapter(onDialogListener.datas(new ArrayList<BottomActionPopBean>()));
        mAdapter.setOnItemClickListener((baseQuickAdapter,view,i)->{
            if(onDialogListener!=null){
                // The row position goes to the listener before the sheet closes, so position 0 is
                // the first bean returned by datas.
                onDialogListener.onItemClick(i);
            }
            dismiss();
        });

        // A null title hides the whole header. Otherwise the header shows actionName, and its
        // second line is shown only when actionHint is not empty.
        BottomActionPopBean title=onDialogListener.title();
        if(title!=null){
            top_layout.setVisibility(View.VISIBLE);
            top_dialog_tx1.setText(title.actionName);
            if(title.actionNameColor!=0) {
                try {
                    // actionNameColor is treated as a colour resource id. If looking it up throws,
                    // the error is printed and the default colour stays.
                    top_dialog_tx1.setTextColor(WorkApp.getInstance().getColor(title.actionNameColor));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(title.actionHint)) {
                top_dialog_tx2.setText(title.actionHint);
                if(title.actionHintColor!=0) {
                    try {
                        top_dialog_tx2.setTextColor(WorkApp.getInstance().getColor(title.actionHintColor));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }else{
                top_dialog_tx2.setVisibility(View.GONE);
            }
        }else {
            top_layout.setVisibility(View.GONE);
        }
        // Null keeps the cancel text from the layout, and any other string replaces it.
        String cancleTxt=onDialogListener.cancleTxt();
        if(cancleTxt!=null){
            txt_cancle.setText(cancleTxt);
        }

        // Unlike the row taps, this handler has no repeat-tap guard, so quick repeated taps can
        // each call onCancle.
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDialogListener.onCancle();
                dismiss();
            }
        });
        // The adapter is attached only after the click listener and header are set up.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
    }

    public void show(){
        // Needs the two-argument constructor, which sets context. The current time in milliseconds
        // is the fragment tag.
        show(context.getSupportFragmentManager(), System.currentTimeMillis()+"");
    }

    private interface OnActionClickListener {
        List<BottomActionPopBean> datas(List<BottomActionPopBean> datas);
        BottomActionPopBean title();
        String cancleTxt();
        void onItemClick(int pos);
        void onCancle();
    }

    /**
     * Empty defaults: no rows, no header, the layout's cancel text, and no action on a tap or on
     * cancel.
     */
    public static class OnDialogListener implements OnActionClickListener{

        @Override
        public List<BottomActionPopBean> datas(List<BottomActionPopBean> datas) {
            return datas;
        }

        @Override
        public BottomActionPopBean title() {
            return null;
        }

        @Override
        public String cancleTxt() {
            return null;
        }

        @Override
        public void onItemClick(int pos) {

        }

        @Override
        public void onCancle() {

        }
    }

    /**
     * One row or header entry. actionHintColor and actionNameColor are colour resource ids,
     * leftImage is a drawable resource id, and 0 means unset for each of them.
     */
    public static class BottomActionPopBean{
        public String actionName;
        public String actionHint;
        public int actionNameColor;
        public int actionHintColor;
        public int leftImage;
        public BottomActionPopBean(String actionName) {
            this.actionName = actionName;
        }
        public BottomActionPopBean(String actionName, String actionHint) {
            this.actionName = actionName;
            this.actionHint = actionHint;
        }
        /**
         * Only the name and hint are stored here; colours are set through the setters below.
         */
        public BottomActionPopBean(String actionName, String actionNameColor, String actionHint, String actionHintColor) {
            this.actionName = actionName;
            this.actionHint = actionHint;
        }
        /**
         * The setters return this so they can be chained after a constructor.
         */
        public BottomActionPopBean setActionNameColor(int actionNameColor) {
            this.actionNameColor = actionNameColor;
            return this;
        }
        public BottomActionPopBean setActionHintColor(int actionHintColor) {
            this.actionHintColor = actionHintColor;
            return this;
        }
        public BottomActionPopBean setLeftImage(int leftImage) {
            this.leftImage = leftImage;
            return this;
        }
    }


    public class PopAdapter extends BaseQuickAdapter<BottomActionPopBean, BaseViewHolder> {
        public PopAdapter(List<BottomActionPopBean> datas) {
            super(R.layout.item_bottom_action_left_image, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, BottomActionPopBean item) {
            // The hint line is shown only when actionHint is not empty, so a one-line row takes up
            // less height.
            helper.setText(R.id.txt_name,item.actionName).setText(R.id.txt_name_hint,item.actionHint).setGone(R.id.txt_name_hint,!TextUtils.isEmpty(item.actionHint));
            // A leftImage of 0 hides the image view, and any other value is loaded as a drawable
            // resource.
            if(item.leftImage!=0){
                helper.setVisible(wspeer.R.id.image,true).setImageResource(wspeer.R.id.image,item.leftImage);
            }else {
                helper.getView(wspeer.R.id.image).setVisibility(View.GONE);
            }
            // Each colour is applied in its own try block, so a failed name colour still lets the
            // hint colour be applied.
            try {
                if (item.actionNameColor != 0) {
                    helper.setTextColor(R.id.txt_name, WorkApp.getInstance().getColor(item.actionNameColor));
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            try {
                if (item.actionHintColor != 0) {
                    helper.setTextColor(R.id.txt_name_hint, WorkApp.getInstance().getColor(item.actionHintColor));
                }
            }catch (Throwable e){
                e.printStackTrace();
            }

        }
    }
}
