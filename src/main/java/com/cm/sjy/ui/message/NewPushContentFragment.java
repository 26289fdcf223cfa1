/*
 * Shows a paged list of push items, 10 per page, fetched through MessageManager.getPushList.
 * Tapping a row opens NewMessageDetailActivity with that Push under "DATA". getData from
 * LoadMoreFragment triggers each request using the shared pageNo and pageSize. Page 1 replaces
 * mData and later pages append to it. Load-more is wired up after the first page only when more
 * pages remain. Pull-to-refresh is turned off.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.data.message.MessageManager;
import com.cm.sjy.data.message.Push;
import com.cm.sjy.data.message.PushList;
import com.cm.sjy.protocol.request.PagingeReq;
import com.cm.sjy.utils.FinalBitmap;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class NewPushContentFragment extends LoadMoreFragment<NewPushContentFragment.PushAdapter> {
    /**
     * The same list is handed to the adapter by setNewData, and the item click indexes into it, so
     * list positions match adapter positions.
     */
    List<Push> mData = new ArrayList<>();

    public static NewPushContentFragment newInstance() {
        Bundle bundle = new Bundle();
        NewPushContentFragment fragment = new NewPushContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void initView() {
        super.initView();
        // Applied after the parent setup, so requests built from now on ask for 10 rows.
        pageSize=10;
        //点击推送进入详情
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA", mData.get(position));
            NewMessageDetailActivity.startActivity(context, bundle);
        });

    }

    private void getPushList() {
        MessageManager.getInstance().getPushList(new PagingeReq(pageNo,pageSize), new MessageManager.Callback() {
            @Override
            public void onSuccess(Object o) {
                //页面已销毁时不再处理
                if (null == mMultiStateView) return;
                try {
                    PushList PushList = (PushList) o;
                    // A null result or a count of zero or less is reported through loadFail(false,
                    // "") rather than as the EMPTY state.
                    if (null== PushList || PushList.getCount()<=0) {
                        loadFail(false,"");
                    } else {
                        calToalPage(PushList.getCount());
                        if (pageNo == 1) {
                            mData.clear();
                        }
                        mData.addAll(PushList.getRows());
                        // mData can still be empty when count is positive but no rows were
                        // returned; that case shows the EMPTY state.
                        if (mData.size() > 0) {
                            mAdapter.setNewData(mData);
                            mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        } else {
                            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }

                        // On the first page the load-more view and listener are installed only if
                        // more pages exist. Later pages just end the current load-more.
                        if (pageNo == 1) {
                            if (pageNo < totalPage) {
                                mAdapter.setLoadMoreView(initLoadMoreView());
                                mAdapter.setOnLoadMoreListener(NewPushContentFragment.this);
                            }
                        } else {
                            loadMoreComplete();
                        }

                    }

                } catch (Exception e) {
                    // Any failure here, including a result that is not a PushList, switches to the
                    // ERROR state.
                    LogUtils.i(e.getMessage());
                    mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(String desc) {
             // A failed request is reported through loadFail(true, ""), unlike an empty result,
             // which passes false.
             loadFail(true,"");
            }

            @Override
            public void onFinish() {
                loadFinish();
            }
        });
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // The adapter starts with no data; rows appear with the first setNewData(mData).
        return new PushAdapter(null);
    }

    @Override
    protected void getData() {
        super.getData();
        getPushList();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_message_push;
    }

    @Override
    protected boolean isSupportRefresh() {
        // With refresh disabled, new data arrives only through paging.
        return false;
    }

    /**
     * 推送消息
     */
    class PushAdapter extends BaseQuickAdapter<Push, BaseViewHolder> {
        PushAdapter(List<Push> data) {
            super(R.layout.item_push_image, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Push useQuesInfoBean) {
         ImageView imageView=   helper.getView(R.id.image_push);
            // Recycled rows need the visibility set in both branches, or a row without an image
            // could keep a previous row's image.
            if(!StringUtils.isEmptyOrNull(useQuesInfoBean.getImg_url())) {
                imageView.setVisibility(View.VISIBLE);
                FinalBitmap.getInstance().displayGoods(helper.getView(R.id.image_push), "" + useQuesInfoBean.getImg_url());
            }else{
                imageView.setVisibility(View.GONE);
            }
                // The txt_desc field shows the formatted creation time, not a description.
                helper.setText(R.id.txt_title, useQuesInfoBean.getTitle())
                        .setText(R.id.txt_desc, MethodUtils.formatTodayAddTime(useQuesInfoBean.getCreated_at()));
        }
    }
}
