/*
 * Generic single-choice list popup: a RecyclerView in the shared layout shows the items from the
 * adapter that a subclass builds, and the adapter's type field marks the current choice. When a
 * listener is set, picking an item of a different type reports that type, stores it as the current
 * choice and redraws the list. Every pick closes the popup.
 */
package com.cm.sjy.popupwindow;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.SingleChoiceAdapter;
import com.cm.sjy.bean.SingleChoiceBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

public abstract class SingleChoicePop<B extends SingleChoiceBean, A extends SingleChoiceAdapter<B>> extends CMBasePop {

    private OnSingleChoiceItemClickListener mOnSingleChoiceItemClickListener;

    private RecyclerView mRecyclerView;
    private A            mAdapter;

    public SingleChoicePop(Activity context) {
        super(context);
    }

    @Override
    public int getContentViewId() {
        return R.layout.pop_sort_type;
    }

    /**
     * Called from the CMBasePop constructor, so mAdapter exists as soon as the popup has been
     * constructed.
     */
    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = initAdapter();
        mRecyclerView.addOnItemTouchListener(initOnItemClickListener());
        mRecyclerView.setAdapter(mAdapter);
        setAlignBackground(true);
    }

    protected abstract A initAdapter();

    private OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                SingleChoiceBean item = (SingleChoiceBean) adapter.getItem(position);
                if (item == null) {
                    LogUtils.i("item == null");
                    return;
                }

                // With no listener the choice is left unchanged. Example: the current type is 1,
                // and tapping an item of type 2 calls onChangeDateType(2) and sets type 2; tapping
                // type 2 again only dismisses.
                if (mAdapter.type != item.type && null != mOnSingleChoiceItemClickListener) {
                    mOnSingleChoiceItemClickListener.onChangeDateType(item.type);
                    mAdapter.type = item.type;
                    mAdapter.notifyDataSetChanged();
                }
                dismiss();
            }
        };
    }

    /**
     * Only stores the type; it does not notify the adapter.
     */
    public void setCurrentType(int type) {
        if (null != mAdapter) {
            mAdapter.type = type;
        }
    }

    public void setOnSingleChoiceItemClickListener(OnSingleChoiceItemClickListener onSingleChoiceItemClickListener) {
        this.mOnSingleChoiceItemClickListener = onSingleChoiceItemClickListener;
    }

    public interface OnSingleChoiceItemClickListener {
        void onChangeDateType(int type);
    }
}
