/*
 * Shows a queued offline download task: its file name, a fixed queuing status and a six-column
 * grid with one avatar for each task queued ahead of it. initView reads the task from the "DATA"
 * argument and then calls loadOrderInfo. That method asks BtService for the order info by the
 * task's download id and maps each entry's accessId to a member's avatar URL before handing the
 * list to the adapter.
 */
package com.cm.sjy.ui.bt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.bt.BtTaskDetailReq;
import com.cm.sjy.service.BtService;
import com.cm.sjy.ui.bt.adapter.BtTaskQueueDetailAdapter;
import com.cm.sjy.ui.users.v3.V2UserListHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队中的离线下载任务:显示排在它前面的任务,以任务所属用户的头像表示。
 * 任务以 "DATA" 传入(BtMainActivity 的 toQueue 模式)。
 */
public class BtQueueDetailContentFragment extends BaseSupportFragment {

    @ViewInject(R.id.txt_file_name)
    TextView txt_file_name;
    @ViewInject(R.id.txt_state)
    TextView txt_state;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;

    private BtTaskQueueDetailAdapter mAdapter;
    private BtTaskBean bean;

    public static BtQueueDetailContentFragment newInstance(Bundle args) {
        BtQueueDetailContentFragment fragment = new BtQueueDetailContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bt_queue_detail;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        setTitle(R.string.bt_task_detail);
        // The arguments must hold a BtTaskBean under "DATA"; if they don't, bean is null and the
        // next line throws.
        bean = (BtTaskBean) getArguments().getSerializable("DATA");
        txt_file_name.setText(bean.getFileName());
        txt_state.setText(R.string._status_queuing);
        // The adapter starts empty and is filled only when the order info comes back.
        mAdapter = new BtTaskQueueDetailAdapter(new ArrayList<>());
        recycler.setLayoutManager(new GridLayoutManager(context, 6));
        recycler.setAdapter(mAdapter);
        loadOrderInfo();
    }

    /**
     * 排队信息:list 中为排在前面的任务,accessId 为任务所属用户
     */
    private void loadOrderInfo() {
        new BtService().bt_GetTaskOrderInfo(new BtTaskDetailReq(bean.getDownId()), new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String info, String data) {
                // On failure the server message is shown and the grid keeps its current (initially
                // empty) data.
                if (!isSuccess()) {
                    showToast(info);
                    return;
                }
                List<String> heads = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(data).optJSONArray("list");
                    // A reply without "list" leaves heads empty, which clears the grid.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // A user not found locally still takes a slot with an empty avatar URL, so
                        // the number of avatars matches the number of tasks ahead.
                        Member member = V2UserListHelper.getInstance().getMemberByOwerId(list.getJSONObject(i).optString("accessId"));
                        heads.add(member == null ? "" : member.headImg);
                    }
                } catch (Exception e) {
                    // After a parse error, the avatars collected before it are still shown.
                    LogUtils.e(e.toString());
                }
                mAdapter.setNewData(heads);
            }
        });
    }
}
