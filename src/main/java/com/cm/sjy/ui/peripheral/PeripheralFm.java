/*
 * Fragment that lists storage peripherals in a refreshable list. newInstance attaches a
 * PeripheralFmPersenter built around this fragment. Each refresh calls getData, which asks the
 * presenter to load. The presenter answers with showFinish and then either showError or
 * showSuccess, which switch the MultiStateView between loading, empty and content states. A tapped
 * row's position goes back to the presenter's toPage, so rows must stay in the same order as the
 * presenter's list.
 */
package com.cm.sjy.ui.peripheral;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.RefreshFragment;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.ExceptionCom.DeviceStatusCode;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 外设主界面
 */

public class PeripheralFm extends RefreshFragment<PeripheralFm.PeripheralAdapter> implements PeripheralCon.PeripheralView {

    /**
     * Set once by newInstance through setPresenter; it is null-checked before each use, so a
     * fragment built without newInstance only shows its loading state.
     */
    PeripheralCon.PeripheralPresenter presenter;

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    /**
     * One list row, serializable. The defaults describe a USB disk with zero capacity. The
     * presenter overwrites them per device, and toPage uses the drawable as the row's type key.
     */
    static class PeripheralModel implements Serializable {
        public String name = "U盘";
        public String filePath = "";
        public int drawable = R.drawable.peripheral_class_usb;
        /**
         * Both sizes are byte counts passed to byte2FitMemorySize by the adapter; used space is
         * derived, not stored.
         */
        public long totleSpace = 0;
        public long freeSpace = 0;
    }

    public static PeripheralFm newInstance() {
        Bundle args = new Bundle();
        PeripheralFm fragment = new PeripheralFm();
        // The presenter keeps this fragment as its view, so its callbacks reach this instance.
        fragment.setPresenter(new PeripheralFmPersenter(fragment));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.peripheral_main_page_title);

        // Stays in the loading state until the first showSuccess or showError call replaces it.
        mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);

        mMultiStateView.setBackgroundRes(R.color.white);
        //页面点击
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (presenter != null) {
                presenter.toPage(context, position);
            }
        });
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        return new PeripheralAdapter();
    }

    @Override
    protected void getData() {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {

        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 5dp gap above every item, the first one included.
                outRect.top = (int) MethodUtils.getDimension(R.dimen.dp5);
            }
        };
    }

    @Override
    public void setPresenter(PeripheralCon.PeripheralPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showError(int code) {
        // A success code reaches here only when the presenter found no rows, so the no-files page
        // is shown rather than an error.
        if (code == ExceptionCom.EXCEPTION_SUCCESS) {
            mMultiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_no_file,MethodUtils.getString(R.string.activity_empty_txt_content));
        }
        else if (checkPeripheralErrorCode(code)) {
            // Permission errors also empty the adapter, so rows from an earlier load are not left
            // under the no-permission page.
            mMultiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_no_permissions,MethodUtils.getString(R.string.activity_empty_txt_content_nop));
            mAdapter.setNewData(new ArrayList<>());
        } else
            mMultiStateView.setEmptyStateAndContentOnce(R.drawable.empty_page_404,MethodUtils.getString(R.string.no_networking));
    }


    @Override
    public void showSuccess(List<PeripheralModel> list) {
        // Rows are shown only after the data is in the adapter, so the content state never shows a
        // stale list.
        mAdapter.setNewData(list);
        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    public void showFinish() {
        // The presenter calls this before it reports the result, so the refresh indicator ends on
        // both success and failure.
        loadFinish();
    }

    /**
     * USER_NO_OUT_PERMISSION and NO_ACCESS_OPERATION are both treated as permission errors; the
     * presenter also checks this before showing data.
     */
    public static boolean checkPeripheralErrorCode(int code){
        return code == DeviceStatusCode.USER_NO_OUT_PERMISSION || code == DeviceStatusCode.NO_ACCESS_OPERATION;
    }

    static class PeripheralAdapter extends BaseQuickAdapter<PeripheralModel, BaseViewHolder> {
        public PeripheralAdapter() {
            // Starts with no data; rows arrive later through setNewData.
            super(R.layout.item_peripheral_v3, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, PeripheralModel item) {
            // The tips line shows used over total. For example, totleSpace 8000 and freeSpace 3000
            // give used 5000, and both numbers are formatted and joined as "used/total" inside the
            // disk_use_space string.
            helper.setImageResource(R.id.peripheral_image, item.drawable)
                    .setText(R.id.peripheral_name, item.name)
                    .setText(R.id.peripheral_tips, MethodUtils.getString(R.string.disk_use_space,
                            CMConvertUtils.byte2FitMemorySize(item.totleSpace-item.freeSpace) + "/" + CMConvertUtils.byte2FitMemorySize(item.totleSpace)));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_peripheral_list;
    }
}
