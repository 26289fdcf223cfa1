/*
 * Lists the copy and move tasks that failed on the device, page by page, and lets the user retry
 * one, retry all, or delete a selection. Paging, selection and edit mode come from
 * RemoteESRVFragment. getHttpData sends each page request through the base class's callback, and
 * convertResponse2ListPathEntity turns a reply into sections. Retry and delete both post a
 * RetryCopyTaskReq and call onRefresh only when the device reports success.
 */
package com.cm.sjy.ui.remote.external.copy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.xutils.view.annotation.ViewInject;

public class DeviceMoveCopyFileErrorListFragment
        extends RemoteESRVFragment<MoveCopyFileErrorSection, MoveCopyFileErrorListResponse, MoveCopyFileErrorAdapter> {

    @ViewInject(R.id.txt_header)
    TextView txt_header;

    @ViewInject(R.id.txt_header_image)
    ImageView txt_header_image;

    @ViewInject(R.id.section_task_todo_btn)
    TextView section_task_todo_btn;
    @ViewInject(wspeer.R.id.top)
    View topView;

    public static DeviceMoveCopyFileErrorListFragment newInstance(ClassficationBean classficationType) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationType);
        // Uses the same key that CopyFileWindowView puts its classification under when it opens
        // the error list.
        args.putSerializable("getFileListFromClassType", classficationType);
        DeviceMoveCopyFileErrorListFragment fragment = new DeviceMoveCopyFileErrorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        MethodUtils.setVisible(txt_header_image, false);
        txt_header.setText(R.string.move_copy_error_list_task_list);

        section_task_todo_btn.setText(R.string.move_copy_error_list_retry_all);
        section_task_todo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewClickUtil.isFastDoubleClick(v)) {
                    return;
                }
                // An empty id list with isAll set asks the device to retry every failed task.
                retryCopyTask(new ArrayList<>(), true);
            }
        });

    }

    @Override
    protected void getHttpData() {
        // Set on every request, so pages are always 60 entries here; pageNo comes from the base
        // class's paging.
        pageSize = 60;
        BaseReq baseReq = new BaseReq(pageNo);
        baseReq.pageSize = pageSize;
        DeviceCmdAgent.postDevice(baseReq, "copyFileFailLists", getHttpDataCallback);
    }

    @Override
    protected List<MoveCopyFileErrorSection> convertResponse2ListPathEntity(MoveCopyFileErrorListResponse response) {
        List<MoveCopyFileErrorSection> list = new ArrayList<>();

        for (MoveCopyFileErrorListResponse.ListPathBean bean : response.getListPath()) {
            list.add(new MoveCopyFileErrorSection(bean));
        }

        // The title shows the device's total fileNum, not the number of entries on this page.
        setV3CenterTitle(MethodUtils.getString(R.string.move_copy_error_list_pageTile, response.getFileNum()));
        // Only the first page decides topView: it is shown when that page has at least one failed
        // task, and later pages leave it unchanged.
        if (pageNo == 1) {
            MethodUtils.setVisible(topView, !list.isEmpty());
        }
        return list;
    }


    @Override
    protected MoveCopyFileErrorAdapter initAdapter() {
        return new MoveCopyFileErrorAdapter(new ArrayList<>());
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, getStr(R.string.delete)).setBackColor(R.color.base_blue));
        return bottomMenuBeans;
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<MoveCopyFileErrorSection> adapter,
                                 View view, int position, MoveCopyFileErrorSection item) {
        // super runs before the double-click guard, so the base class sees every click.
        super.onItemChildClick(adapter, view, position, item);
        if (ViewClickUtil.isFastDoubleClick(view)) {
            return;
        }
        if (view.getId() == R.id.view_right) {

            List<Long> curOperIds = new ArrayList<>();
            // Retries this item alone by its curOperId, with isAll left false.
            curOperIds.add(item.t.getCurOperId());
            retryCopyTask(curOperIds, false);
        }
    }

    @Override
    protected void onBottomClick(View view, int position) {
        onBottomClickToBottomMenuBean(view, bottomMenuBean -> bottomMenuAction(bottomMenuBean));
    }

    @Override
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {

        if (bottomMenuBean.id == R.id.cmbottombar_delete) {

            List<Long> curOperIds = new ArrayList<>();
            // Collects the operation id of every selected section; the dialog then shows how many
            // are about to be deleted.
            for (MoveCopyFileErrorSection s : mAdapter.getSelectedSection()) {
                curOperIds.add(s.t.getCurOperId());
            }
            deleteCopyFailLists(curOperIds);
        }
    }

    /**
     * 重试
     */
    private void retryCopyTask(List<Long> ids, boolean isAll) {
        PDialogUtil.startProgress(context);
        RetryCopyTaskReq req = new RetryCopyTaskReq();
        req.setAll(isAll);
        req.setCurOperIds(ids);
        DeviceCmdAgent.postDevice(req, "retryCopyTask", new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int messageCode, String message, String json) {
                PDialogUtil.stopProgress();
                if (this.isSuccess()) {
                    onRefresh();
                }
            }
        });
    }

    /**
     * 删除任务
     */
    private void deleteCopyFailLists(List<Long> ids) {
        showDeleteFile(ids.size(), new UpdateData() {
            @Override
            public void update() {
                // Edit mode is switched off before the request is sent, whatever the request's
                // outcome.
                setEditStatus(false);
                PDialogUtil.startProgress(context);
                RetryCopyTaskReq req = new RetryCopyTaskReq();
                // Reuses the retry request type with only the ids set; isAll is not touched here.
                req.setCurOperIds(ids);
                DeviceCmdAgent.postDevice(req, "deleteCopyFailLists", new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int messageCode, String message, String json) {
                        PDialogUtil.stopProgress();
                        // On failure only the progress dialog closes, and the list stays as it
                        // was.
                        if (this.isSuccess()) {
                            onRefresh();
                        }
                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
    }

    @Override
    protected void showDeleteFile(int size, UpdateData updateData) {
        // The dialog has no title and carries only the message with the formatted count.
        String title = "";
        String content = String.format(getResources().getString(R.string.move_copy_error_list_delete_dialog_tip), size);
        new ConfirmDialog(context, title, content, updateData).show();
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return CMItemDecUtils.noLineItemDecoration(context);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_move_copy_error_file_list;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_transfer_fragment;
    }

    /**
     * The base class's total header and no-disk content are both turned off for this list.
     */
    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

}
