package com.cm.sjy.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Bottom sheet listing the actions the listener gives in datas(), with an optional title block
 * and a cancel area. A row can have a picture on the left, its own gravity and colours, and a line
 * under it.
 */
public class NormalListDialog extends BaseFullBottomSheetFragment {

    private SupportActivity context;
    private Fragment fragment;
    private OnDialogListener onDialogListener;

    public NormalListDialog() {
    }

    public NormalListDialog(SupportActivity context, OnDialogListener onDialogListener) {
        this.context = context;
        this.onDialogListener = onDialogListener;
    }

    /**
     * Shown over the given page; it closes with the page.
     */
    public NormalListDialog(Fragment fragment, OnDialogListener onDialogListener) {
        this.fragment = fragment;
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
        if (onDialogListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_bottom_action_sheet, null);
        x.view().inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // datas() receives a new empty list and the rows are the list it returns.
        mAdapter = new PopAdapter(onDialogListener.datas(new ArrayList<BottomActionPopBean>()));
        // The position is the index in the list returned by datas(); the sheet closes after the
        // callback.
        mAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            onDialogListener.onItemClick(i);
            dismiss();
        });

        BottomActionPopBean title = onDialogListener.title();
        if (title != null) {
            top_layout.setVisibility(View.VISIBLE);
            top_dialog_tx1.setText(title.actionName);
            if (title.actionNameColor != 0) {
                top_dialog_tx1.setTextColor(MethodUtils.getColor(title.actionNameColor));
            }
            if (!TextUtils.isEmpty(title.actionHint)) {
                top_dialog_tx2.setVisibility(View.VISIBLE);
                top_dialog_tx2.setText(title.actionHint);
                if (title.actionHintColor != 0) {
                    top_dialog_tx2.setTextColor(title.actionHintColor);
                }
            } else {
                top_dialog_tx2.setVisibility(View.GONE);
            }
        } else {
            top_layout.setVisibility(View.GONE);
        }
        // null keeps the cancel text of the layout.
        String cancleTxt = onDialogListener.cancleTxt();
        if (cancleTxt != null) {
            txt_cancle.setText(cancleTxt);
        }
        bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogListener.onCancle();
                dismiss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way of closing ends here, after an item or cancel callback.
        onDialogListener.onDismiss();
    }

    public void show() {
        FragmentManager manager = fragment != null ? fragment.getChildFragmentManager() : context.getSupportFragmentManager();
        // The current time is the fragment tag, as in the other bottom sheets.
        show(manager, System.currentTimeMillis() + "");
    }

    private interface OnActionClickListener {
        List<BottomActionPopBean> datas(List<BottomActionPopBean> datas);

        BottomActionPopBean title();

        String cancleTxt();

        void onItemClick(int position);

        void onCancle();

        void onDismiss();
    }

    /**
     * Defaults: no rows, no title, the layout cancel text and no-op callbacks.
     */
    public static class OnDialogListener implements OnActionClickListener {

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
        public void onItemClick(int position) {
        }

        @Override
        public void onCancle() {
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * One row or the title. The name colour is a colour resource, the hint colour a colour value
     * (Color.parseColor), and 0 means the layout colour; a row
     * made from a string resource keeps that resource as its id.
     */
    public static class BottomActionPopBean {
        private int id;
        public String actionName;
        public String actionHint;
        public int actionNameColor;
        public int actionHintColor;
        public int leftDrawable;
        /**
         * Gravity of the row content; 0 centres it.
         */
        public int actionNameGravity;
        public boolean bottomLine = true;

        public BottomActionPopBean(String actionName) {
            this.actionName = actionName;
        }

        public BottomActionPopBean(String actionName, String actionHint) {
            this.actionName = actionName;
            this.actionHint = actionHint;
        }

        public BottomActionPopBean(int actionNameRes) {
            this.id = actionNameRes;
            this.actionName = MethodUtils.getString(actionNameRes);
        }

        public BottomActionPopBean(int actionNameRes, int actionHintRes) {
            this(actionNameRes);
            this.actionHint = MethodUtils.getString(actionHintRes);
        }

        /**
         * The string resource the row was made from, 0 for a row made from text.
         */
        public int getId() {
            return id;
        }

        public BottomActionPopBean setActionNameColor(int actionNameColor) {
            this.actionNameColor = actionNameColor;
            return this;
        }

        public BottomActionPopBean setActionHintColor(int actionHintColor) {
            this.actionHintColor = actionHintColor;
            return this;
        }

        public BottomActionPopBean setLeftDrawable(int leftDrawable) {
            this.leftDrawable = leftDrawable;
            return this;
        }

        public BottomActionPopBean setActionNameGravity(int actionNameGravity) {
            this.actionNameGravity = actionNameGravity;
            return this;
        }

        public BottomActionPopBean setBottomLine(boolean bottomLine) {
            this.bottomLine = bottomLine;
            return this;
        }
    }

    public class PopAdapter extends BaseQuickAdapter<BottomActionPopBean, BaseViewHolder> {
        public PopAdapter(List<BottomActionPopBean> datas) {
            super(R.layout.item_bottom_action_left_image, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, BottomActionPopBean item) {
            helper.setText(R.id.txt_name, item.actionName)
                    .setText(R.id.txt_name_hint, item.actionHint)
                    .setGone(R.id.txt_name_hint, !TextUtils.isEmpty(item.actionHint))
                    .setGone(R.id.line, item.bottomLine);
            if (item.leftDrawable != 0) {
                helper.setGone(R.id.image, true).setImageResource(R.id.image, item.leftDrawable);
            } else {
                helper.setGone(R.id.image, false);
            }
            int gravity = item.actionNameGravity != 0 ? item.actionNameGravity : Gravity.CENTER_HORIZONTAL;
            View textLayout = helper.getView(R.id.text_layout);
            if (textLayout instanceof LinearLayout) {
                ((LinearLayout) textLayout).setGravity(gravity | Gravity.CENTER_VERTICAL);
            }
            ((TextView) helper.getView(R.id.txt_name)).setGravity(gravity);
            ((TextView) helper.getView(R.id.txt_name_hint)).setGravity(gravity);
            // A colour that cannot be read keeps the layout colour.
            try {
                if (item.actionNameColor != 0) {
                    helper.setTextColor(R.id.txt_name, WorkApp.getInstance().getColor(item.actionNameColor));
                }
                if (item.actionHintColor != 0) {
                    helper.setTextColor(R.id.txt_name_hint, item.actionHintColor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
