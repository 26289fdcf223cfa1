/*
 * Shows the recently accessed file list, read from a local access table rather than from a server
 * response, and lets the user clear selected entries. getHttpData, the base class's data hook,
 * wraps each stored item in a section, fills the adapter and shows the count. It then reports
 * completion through getHttpDataCallback. The clear action deletes the selected items' ids in the
 * background, then leaves edit mode and calls onRefresh.
 */
package com.cm.sjy.ui.remote;

import android.os.Bundle;
import android.view.View;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.ComAsyncTask;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class LastAccessFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {

    public static LastAccessFragment newInstance(ClassficationBean bean) {
        Bundle args = new Bundle();
        // CheckUtils rejects a null bean before it is stored in the arguments.
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        LastAccessFragment fragment = new LastAccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp result) {
        // Null, because the list is built in getHttpData from the local table, not from a
        // response.
        return null;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected BaseFileESAdapter initAdapter() {
        // Starts with no data; getHttpData supplies it.
        return new BaseFileESAdapter(null);
    }

    @Override
    protected void getHttpData() {
        AccessTableHelper.getInstance().getLastAccessFiles(new AccessTableHelper.onFilesLoadCallback() {
            @Override
            public void onFilesLoaded(List<BaseFileItem> array) {
                // One section per stored item, in the order the table returns them; an empty
                // result gives an empty list and a count of 0.
                List<BaseFileSection> baseFileSections = new ArrayList<>();
                for (BaseFileItem baseFileItem : array) {
                    BaseFileSection baseFileSection = new BaseFileSection(baseFileItem);
                    baseFileSections.add(baseFileSection);
                }
                mAdapter.setNewData(baseFileSections);
                showTotalNum(baseFileSections.size());
                showMultiStateView(false);
                // Tells the base class the load has finished.
                getHttpDataCallback.onFinish();
            }
        });
    }

    @Override
    public boolean bottomBarGeneralBuryingPoint() {
        return false;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeanList) {
        bottomMenuBeanList.add(new BottomMenuBean(R.drawable.toolbar_clear, getStr(R.string.clear_record)));
        return bottomMenuBeanList;
    }

    @Override
    protected void onBottomClick(View view, int tab) {
        try {
            new ComAsyncTask(context, true) {
                @Override
                protected Void doInBackground(Void... params) {
                    // Collects the ids of the selected items; an empty selection passes an empty
                    // list to delete.
                    List<BaseFileItem> list = getSelectFileItem();
                    List<Integer> infoList = new ArrayList<>();
                    for (BaseFileItem item : list) {
                        infoList.add(item.id);
                    }
                    AccessTableHelper.getInstance().delete(infoList);
                    try {
                        // Waits 200 ms after the delete before the UI work in onPostExecute runs.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread after the delete: leaves edit mode first, then reloads
                    // the list.
                    setEditStatus(false);
                    onRefresh();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }
}
