/*
 * Builds a bottom-anchored menu list from BottomMenuBean items, with an optional grey title row
 * and a trailing row that closes the sheet. The caller's list is kept as the full set, and a
 * second list holds the rows actually shown. changeVisibleShow rebuilds the shown rows from items
 * whose visible flag is set. showAndCheckExternal first ties one chosen item's visibility to
 * whether a USB drive is attached. Item clicks reach the caller's listener and an internal one
 * that closes the sheet.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialog extends Dialog {
    private static final String TAG = "BottomSheetDialog";
    private OnItemClickListener mOnItemClickListener;
    private BaseQuickAdapter<BottomMenuBean, BaseViewHolder> mAdapter;
    /**
     * Holds the full item list exactly as the caller passed it (the same list object, not a copy);
     * visibility filtering always starts again from this list.
     */
    private List<BottomMenuBean> mDatasCache = new ArrayList<>();
    /**
     * Holds the rows the adapter displays; it is cleared and refilled in place, so the adapter
     * keeps working on the same list instance.
     */
    private List<BottomMenuBean> mDatas = new ArrayList<>();
    private int gravity = -1;
    String title = null;
    BottomMenuBean external = null;

    public BottomSheetDialog(Context context, List<BottomMenuBean> datas, OnItemClickListener itemClickListener) {
        super(context, R.style.FullScreenBaseDialog);
        this.mOnItemClickListener = itemClickListener;
        this.mDatasCache = datas;
        this.mDatas.addAll(mDatasCache);
        initAdapter();
    }

    public BottomSheetDialog(Context context, String title, int gravity, List<BottomMenuBean> datas, OnItemClickListener itemClickListener) {
        super(context, R.style.FullScreenBaseDialog);
        this.title = title;
        // Vertical centring is always added, so Gravity.LEFT (3) becomes 19. Passing -1 still
        // gives -1 after the OR, so it is still read as no gravity.
        this.gravity = gravity | Gravity.CENTER_VERTICAL;
        this.mOnItemClickListener = itemClickListener;
        this.mDatasCache = datas;
        this.mDatas.addAll(mDatasCache);
        initAdapter();
    }

    /**
     * Names the item whose visibility follows the USB drive check; it only changes the list if the
     * same object is also in the data list.
     */
    public void setExternalBean(BottomMenuBean external) {
        this.external = external;
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<BottomMenuBean, BaseViewHolder>(R.layout.item_bottom_sheet, mDatas) {

            @Override
            protected void convert(BaseViewHolder holder, BottomMenuBean bottomMenuBean) {
                try {
                    holder.convertView.setTag(bottomMenuBean);
                    // A disabled item shows its text in the disabled state and its whole row is
                    // disabled; the internal click listener also leaves the sheet open for it.
                    holder.setText(R.id.txt_name, bottomMenuBean.text).getView(R.id.txt_name).setEnabled(bottomMenuBean.enable);
                    if (-1 != gravity) {
                        ((TextView) holder.getView(R.id.txt_name)).setGravity(gravity);
                    }
                    holder.setVisible(R.id.bottom_sheet_checked, bottomMenuBean.isChecked);
                    holder.itemView.setEnabled(bottomMenuBean.enable);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bottom_sheet);
        // 设置点击周围空白部分取消Dialog
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // 设置居底
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.dialogPushAnimStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        //设置window铺满屏幕
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        try {
            RecyclerView mRecyclerView = findViewById(R.id.recy);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            if (mOnItemClickListener != null) {
                mRecyclerView.addOnItemTouchListener(mOnItemClickListener);
            }
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    BottomMenuBean menuBean = mAdapter.getItem(position);
                    if (null != menuBean) {
                        // Disabled items and items that are already checked leave the sheet open;
                        // any other non-null item closes it.
                        if (!menuBean.enable) {
                            return;
                        } else if (menuBean.isChecked) {
                            return;
                        } else {
                            dismiss();
                        }
                    }
                }
            });
            //添加头布局
            if (null != title) {
                // The header reuses the item row layout. It hides the name text, shows the title
                // text instead, and is non-clickable and white so it reads as a label.
                View headView = getLayoutInflater().inflate(R.layout.item_bottom_sheet, (ViewGroup) mRecyclerView.getParent(), false);
                headView.setClickable(false);
                headView.setBackgroundColor(getContext().getColor(R.color.white));
                TextView itemTextViewTitle=(TextView)headView.findViewById(R.id.txt_title);
                itemTextViewTitle.setVisibility(View.VISIBLE);
                itemTextViewTitle.setText(title);
                headView.findViewById(R.id.txt_name).setVisibility(View.GONE);
                if (-1 != gravity) {
                    itemTextViewTitle.setGravity(gravity);
                }
                itemTextViewTitle.setTextColor(Color.parseColor("#999999"));
                mAdapter.addHeaderView(headView);
            }
            //添加底布局
            View tailerView = getLayoutInflater().inflate(R.layout.item_bottom_sheet, (ViewGroup) mRecyclerView.getParent(), false);
            View tapLine = tailerView.findViewById(R.id.line);
            tapLine.setVisibility(View.VISIBLE);
            tailerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mAdapter.addFooterView(tailerView);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * 设置新数据
     */
    public void setNewData(List<BottomMenuBean> datas) {
        // Replaces the full set and shows every item without checking the visible flag; call
        // changeVisibleShow afterwards to hide items. This also works before the first show,
        // because the constructor builds the adapter.
        this.mDatasCache = datas;
        mDatas.clear();
        mDatas.addAll(mDatasCache);
        mAdapter.setNewData(mDatas);
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        super.show();
        // Refreshes the rows on every show, so changes to item fields such as isChecked or enable
        // made while the sheet was hidden appear.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示并检查外部U盘情况
     */
    public void showAndCheckExternal() {
        try {
            // A drive counts as connected only when the returned path list is non-null and
            // non-empty.
            boolean isUdiskConnect = (null != CMDeviceUtils.getUDiskRootPathResp().listPath && CMDeviceUtils.getUDiskRootPathResp().listPath.size()!=0);
            if (null != external) {
                external.visible = (isUdiskConnect);
            }
            changeVisibleShow();
        } catch(Throwable throwable) {
            // A failure in the drive check or in filtering is only printed, and the sheet is still
            // shown with the rows it already had.
            throwable.printStackTrace();
        }
        show();
    }

    /**
     * Rebuilds the shown rows from the full set, keeping their order and dropping items whose
     * visible flag is false. If the set is empty or fully hidden, only the title and footer rows
     * remain.
     */
    public void changeVisibleShow() {
        mDatas.clear();
        for (BottomMenuBean item : mDatasCache) {
            if (item.visible) {
                mDatas.add(item);
            }
        }
        mAdapter.setNewData(mDatas);
    }
}
