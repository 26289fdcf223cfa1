/*
 * Shows a paged list of device certificates. getData requests page pageNo from OpenEditionService,
 * its callback parses the JSON into CertificateBean rows, and CertificateAdapter binds each row's
 * device name, a fixed type label and the serial number. Tapping a row's look button opens
 * CertificateTipsDialog for that bean. calToalPage lets paging go on only after a full page, while
 * the base LoadMoreFragment drives the loading, empty and paging states shared through
 * mMultiStateView, mAdapter, pageNo and totalPage.
 */
package com.cm.sjy.ui.openedition.certificate;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.ui.openedition.service.OpenEditionService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.List;

public class CertificateListFm extends LoadMoreFragment<CertificateListFm.CertificateAdapter> {

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    public static CertificateListFm newInstance() {
        Bundle args = new Bundle();
        CertificateListFm fm = new CertificateListFm();
        fm.setArguments(args);
        return fm;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_certificate_main;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.setting_certificate);
        // The view starts in the loading state, and the empty state gets its own certificate image
        // and text.
        mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
        mMultiStateView.setBackgroundRes(R.color.white);
        mMultiStateView.setEmptyViewImg(R.drawable.certificate_list_empty);
        mMultiStateView.setEmptyViewContent(MethodUtils.getString(R.string.more_certificate_list_empty));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
        });
    }

    @Override
    protected CertificateAdapter initAdapter() {
        CertificateAdapter adapter = new CertificateAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the look button is registered as a child click in convert, so this id check
                // picks out that button; the cast works because the adapter holds only
                // CertificateBean items.
                if (view.getId() == R.id.certificate_look) {
                    new CertificateTipsDialog(context, (CertificateListResponse.CertificateBean) adapter.getItem(position)).showPopupWindow();
                }
            }
        });
        return adapter;
    }

    @Override
    protected void calToalPage(int totalNum) {
        // The service always asks for 20 rows per page, so reaching 20 means another page may
        // exist and one more page is allowed; e.g. 20 raises totalPage by one, while 13 leaves it
        // unchanged.
        if (totalNum >= 20) {
            totalPage++;
        }
    }

    @Override
    protected void getData() {
        // Requests the current pageNo; HttpInter wraps the Back callback, which turns the raw
        // response string into list rows through Gson and CertificateListResponse.getList.
        OpenEditionService.getInstance().loadCertificateList(pageNo, HttpInter(new Back<CertificateListResponse.CertificateBean>() {
            @Override
            public List<CertificateListResponse.CertificateBean> responseToListPathEntity(String pResponse) {
                CertificateListResponse response = new Gson().fromJson(pResponse, CertificateListResponse.class);
                return response.getList();
            }

            @Override
            public void onSuccess() {

            }
        }));
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every card gets the same 16dp inset on the left, right and top but none at the
                // bottom, so the gap between cards comes from the next card's top inset.
                int left = getDimen(R.dimen.dp16);
                outRect.right = left;
                outRect.left = left;
                outRect.top = left;
            }
        };
    }

    public class CertificateAdapter extends BaseQuickAdapter<CertificateListResponse.CertificateBean, BaseViewHolder> {

        public CertificateAdapter() {
            // Passes no initial data; rows arrive later from the paged loads.
            super(R.layout.adapter_certificate_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, CertificateListResponse.CertificateBean bean) {
            // The type field always shows the same string resource, not a value from the bean.
            helper.setText(R.id.device_name, bean.getDeviceName())
                    .setText(R.id.device_type_value, MethodUtils.getString(R.string.more_certificate_list_devcie_type))
                    .setText(R.id.device_sn_value, bean.getSerialNumber());
            // Registering the look button here is what makes the child click listener set in
            // initAdapter fire for it.
            helper.addOnClickListener(R.id.certificate_look);
        }
    }
}
