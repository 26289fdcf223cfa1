/*
 * Shows a list of actions in a popup anchored to the bottom of the screen. Each row is an
 * item_bottom_action row filled from a BottomActionPopBean. An optional title header sits above
 * the rows, and a cancel footer is always added below them. The constructors store the title, rows
 * and listener, then call initView, which builds the adapter, header and footer. Tapping a row
 * reports its position to the listener and closes the popup; tapping the footer only closes it.
 * Every close then calls the listener's onDismiss. setCancleTxt writes into the footer, so it only
 * works after construction.
 */
package com.cm.sjy.popupwindow.v3;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

/*******************************************************************************
 * @类名: V3BottomActionPop
 * @功能: 底部弹出选择操作框
 ******************************************************************************/
public class V3BottomActionPop extends BasePopupWindow {

    private RecyclerView mRecyclerView;
    /**
     * May be null; both the row-tap handler and the dismiss listener check it before calling.
     */
    private OnPopActionClickListener mOnPopItemClickListener;
    TextView mCancleTextView;
    /**
     * Only written by setCancleTxt, which also pushes the text to the footer at once.
     */
    private String mCancleTxt = null;
    /**
     * Set only by the four-argument constructor; null means initView adds no title header.
     */
    private BottomActionPopBean mTitleBean;

    private PopAdapter mAdapter;
    private List<BottomActionPopBean> datas;

    /**
     * Fields are assigned before initView because initView reads the title, rows and listener
     * while building the list.
     */
    public V3BottomActionPop(Activity context, BottomActionPopBean bean, List<BottomActionPopBean> datas,
                             OnPopActionClickListener listener) {
        super(context);
        mTitleBean = bean;
        this.datas = datas;
        mOnPopItemClickListener = listener;
        initView();
    }

    /**
     * Leaves mTitleBean null, so the list starts with the first action and has no title row.
     */
    public V3BottomActionPop(Activity context, List<BottomActionPopBean> datas,
                             OnPopActionClickListener listener) {
        super(context);
        this.datas = datas;
        mOnPopItemClickListener = listener;
        initView();
    }


    /**
     * Returns this for chaining; without a call, the footer keeps the text from its layout.
     */
    public V3BottomActionPop setCancleTxt(String s) {
        mCancleTxt = s;
        mCancleTextView.setText(mCancleTxt);
        return this;
    }

    /**
     * @功能: 初始化控件
     ********************************************************/

    private void initView() {
        mRecyclerView = findViewById(R.id.recy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PopAdapter(datas);
        // The listener gets the position first, then the popup closes, which also reaches
        // onDismiss below; with no listener, a tap only closes the popup.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnPopItemClickListener != null) {
                mOnPopItemClickListener.onItemClick(position);
                dismiss();
            } else {
                dismiss();
            }
        });

        // The header reuses the row layout but is not clickable, has a white background and hides
        // its divider.
        if (mTitleBean != null) {
            // Inflating against the parent with attachToRoot false gives the view layout params,
            // and the adapter attaches it.
            View headerView = getContext().getLayoutInflater().inflate(R.layout.item_bottom_action, (ViewGroup) mRecyclerView.getParent(), false);
            headerView.setClickable(false); // 不需要点击
            headerView.setBackgroundColor(getContext().getColor(R.color.white));
            TextView txt_name = headerView.findViewById(R.id.txt_name);
            headerView.findViewById(R.id.drivier).setVisibility(View.GONE); // 隐藏分割线
            txt_name.setVisibility(View.VISIBLE);
            txt_name.setText(mTitleBean.actionName); // 主标题
            if (!TextUtils.isEmpty(mTitleBean.actionHint)) {
                TextView txt_hint = headerView.findViewById(R.id.txt_name_hint);
                txt_hint.setVisibility(View.VISIBLE);
                txt_hint.setText(mTitleBean.actionHint); // 副标题
            } else {
                // With no subtitle, the text area gets a fixed dp48 height; the cast requires
                // text_layout to sit inside a FrameLayout.
                View fl_layout = headerView.findViewById(R.id.text_layout);
                ((FrameLayout.LayoutParams) fl_layout.getLayoutParams())
                        .height = MethodUtils.getDimensionPixelSize(R.dimen.dp48);
            }
            mAdapter.addHeaderView(headerView);
        }
        // The footer, built from the same row layout, acts as the cancel button and is sized to
        // wxj_btn_height.
        View footerView = getContext().getLayoutInflater().inflate(R.layout.item_bottom_action, (ViewGroup) mRecyclerView.getParent(), false);
        View vline = footerView.findViewById(R.id.line); // 绘制灰线
        vline.setVisibility(View.VISIBLE);
        View fl_layout = footerView.findViewById(R.id.text_layout);
        ((FrameLayout.LayoutParams) fl_layout.getLayoutParams())
                .height = MethodUtils.getDimensionPixelSize(R.dimen.wxj_btn_height);
        mCancleTextView = footerView.findViewById(R.id.txt_name);
        mCancleTextView.setVisibility(View.VISIBLE);
        // A footer tap skips onItemClick, but the close still triggers onDismiss.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdapter.addFooterView(footerView);

        mRecyclerView.setAdapter(mAdapter);

        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(false);
        // Runs on every close, whether from a row tap, the footer or any other dismiss.
        setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnPopItemClickListener != null) {
                    mOnPopItemClickListener.onDismiss();
                }
            }
        });
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateContentView() {
        // Provides the content view in which initView looks up R.id.recy.
        return createPopupById(R.layout.dialog_bottom_action_pop);
    }

    /**
     * 返回Animation动画
     */
    @Override
    protected Animation onCreateShowAnimation() {
        // Slides in from the bottom over 200 ms.
        return AnimationHelper.asAnimation().withTranslation(new
                TranslationConfig().duration(200).from(Direction.BOTTOM)).toShow();
    }

    /**
     * 返回Animation动画
     */
    @Override
    protected Animation onCreateDismissAnimation() {
        // Slides out toward the bottom over the same 200 ms.
        return AnimationHelper.asAnimation().withTranslation(new
                TranslationConfig().duration(200).to(Direction.BOTTOM)).toShow();
    }

    /**
     * onItemClick fires before the popup closes; onDismiss fires on every close.
     */
    public interface OnPopActionClickListener {
        void onItemClick(int position); // 回调操作类型

        void onDismiss();
    }


    /**
     * 底部弹出菜单Bean
     */
    public static class BottomActionPopBean {
        public String actionName;
        public String actionNameColor;
        public String actionHint;
        public String actionHintColor;

        /**
         * Colour fields stay null here, and the adapter binds only the name and the hint.
         */
        public BottomActionPopBean(String actionName, String actionHint) {
            this.actionName = actionName;
            this.actionHint = actionHint;
        }

    }

    public class PopAdapter extends BaseQuickAdapter<BottomActionPopBean, BaseViewHolder> {
        public PopAdapter(List<BottomActionPopBean> data) {
            super(R.layout.item_bottom_action, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BottomActionPopBean item) {
            // The hint view is visible only for a non-empty actionHint, so a hint of null or ""
            // leaves a row with just the name.
            helper.setText(R.id.txt_name, item.actionName)
                    .setText(R.id.txt_name_hint, item.actionHint)
                    .setGone(R.id.txt_name_hint, !TextUtils.isEmpty(item.actionHint));
        }
    }


}
