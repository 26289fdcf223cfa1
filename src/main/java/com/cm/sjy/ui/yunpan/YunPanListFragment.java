/*
 * Refreshable list that shows a single row. getData sends DeviceCmdAgent's checkTianYiYunPan
 * request; its callback replaces the adapter data with one CMYunPanModel whose status is the
 * callback string, then calls loadFinish. initView also runs toOldHash on two fixed storage paths
 * and prints the results. YunPanAdapter draws the rows, and the item decoration adds a top gap to
 * each.
 */
package com.cm.sjy.ui.yunpan;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.RefreshFragment;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class YunPanListFragment extends RefreshFragment<YunPanAdapter> {

    public static YunPanListFragment newInstance() {
        Bundle bundle = new Bundle();
        YunPanListFragment fragment = new YunPanListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        int value = toOldHash("/storage/ca80fbb4-9d6c-4070-83f8-b8fa6ce09a49");
        System.out.println("1111--------"+value);
        int value1 = toOldHash("/storage/810bdea2-7c2f-42f7-8e54-246cf6d6ba90");
        System.out.println("1111--------"+value1);

    }
    /**
     * Rolling hash: each step shifts the running value left by 5, adds the char minus '`' (so 'a'
     * adds 1) and reduces modulo 11113. For "ab" this gives 1, then 32 + 2 = 34. Characters below
     * '`', such as '/' or digits, subtract, and Java's % keeps the sign, hence the Math.abs;
     * results lie in 0..11112, and an empty string gives 0.
     */
    public static int toOldHash(String s) {
        int hash = 0;
        for(int i=0;i<s.length();i++)
            hash = ((hash<<5) + (s.charAt(i) - '`'))%11113;
        return Math.abs(hash);
    }

    public MultiStateView getMultiStateView() {
        return mMultiStateView;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        YunPanAdapter adapter = new YunPanAdapter(this);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            ExLinkTokenModel model = (ExLinkTokenModel) adapter1.getData().get(position);
        });
        return adapter;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, including the first, gets a top gap of R.dimen.dp16.
                outRect.top = (getDimen(R.dimen.dp16));
            }
        };
    }

    @Override
    protected void getData() {
        DeviceCmdAgent.getInstance().checkTianYiYunPan(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String str, String str2) {
                // The list always holds exactly one row; code and str2 are ignored, and loadFinish
                // runs whatever the result.
                List<CMYunPanModel> list = new ArrayList<>();
                CMYunPanModel model = new CMYunPanModel();
                model.name = "天翼云盘";
                model.status = str;
                list.add(model);
                mAdapter.setNewData(list);
                mAdapter.notifyDataSetChanged();
                loadFinish();
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_user_exlink_list;
    }

    @Override
    protected boolean isSupportRefresh() {
        return true;
    }

}
