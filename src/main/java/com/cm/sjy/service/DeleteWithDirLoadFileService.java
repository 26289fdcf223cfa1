/*
 * Deletes a selection of files and folders on the device in pages, either into the recycle bin or
 * permanently. deleteDirOrFile shows a progress popup and starts LoadFileTask. On a background
 * thread, that task expands every folder into everything beneath it by paging through the device
 * listing, then splits the flat list with PAGE_SIZE. Each page is sent as one delete request, and
 * SplitActionCallback advances splitCurrentPage and requests the next page. After the last page it
 * clears the deleted ids from local history and refreshes upload data off the main thread before
 * reporting. Closing the popup sets isCancle and stops further pages.
 */
package com.cm.sjy.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.http.GroupActionUICallBack;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.DeleteDirOrFileReq;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.device.manager.recycle.RecycleActivity;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

/*
    删除文件及文件夹（含文件夹下的全部文件），分页执行
 */
public class DeleteWithDirLoadFileService {
    private static final int PAGE_SIZE = 10; //每次请求删除的数量

    /**
     * Built from deleteList by MethodUtils.split with PAGE_SIZE; splitCurrentPage indexes the page
     * whose request is in flight, and splitPageNum is the number of pages.
     */
    private List<List<BaseFileItem>> splitFileNames;
    private int splitCurrentPage = 0; //当前分割删除的页面下标
    private int splitPageNum = 1; //总共要分割的页数 根据PAGE_SIZE而变化

    /**
     * Keys and values are both the ids of items in pages whose request succeeded; onAsyncLocalTask
     * removes these ids from local access history.
     */
    public HashMap<Integer, Integer> deleteSuccess = new HashMap<>(); //存放删除成功的id
    private GroupActionUICallBack callback;
    private List<BaseFileItem> baseFileItems = new ArrayList<>();
    /**
     * Flattened result of LoadFileTask; each folder appears after everything found beneath it.
     */
    private List<BaseFileItem> deleteList = new ArrayList<>();
    private boolean toRecycle = true; //true:移入回收站 false：彻底删除
    private boolean isSafetyBox = false;
    private LoadFileTask loadFileTask;
    /**
     * Set when the progress popup is dismissed. It is checked before the first page, before each
     * next page and at the start of a listing walk on this instance.
     */
    private boolean isCancle = false;


    public void deleteDirOrFile(List<BaseFileItem> baseFileItems, boolean toRecycle, boolean isSafetyBox, final GroupActionUICallBack callback) {
        this.baseFileItems = baseFileItems;
        this.toRecycle = toRecycle; //true:移入回收站 false：彻底删除
        this.isSafetyBox = isSafetyBox;
        this.callback = callback;
        // The popup starts with the selected item count as its total, which is reset to the
        // flattened count once loading finishes.
        ActionProgress.showActionProgress(AllActivity.getTopActivity(), baseFileItems.size(), 1);
        ActionProgress.setNewDisplayTips(R.string.action_progress_type_calculation);
        /**
         *  取消计算文件夹下所有文件，的取消操作
         */
        ActionProgress.addDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isCancle = true;
                loadFileTask.cancel();
            }
        });
        // Cleared here so the recorded ids reflect only the current run.
        deleteSuccess.clear();
        loadFileTask = new LoadFileTask();
        x.task().start(loadFileTask); //加载多层目录中的文件列表
    }

    private void exeDelFile(List<BaseFileItem> baseFileItems, final boolean toRecycle, final GroupActionUICallBack callback) {
        // The ids are captured per page, so the success handler records exactly this request's
        // ids. The next page is requested only from the previous page's callback, so pages run one
        // after another and never in parallel.
        final List<Integer> fileIds = getFileIds(baseFileItems);
        final DeleteDirOrFileReq req = new DeleteDirOrFileReq(fileIds, toRecycle);
        DeviceCmdAgent.getInstance().deleteDirOrFile(req, new SplitActionCallback() {
            @Override
            protected void onActionSuccess(List<BaseFileItem> splitBaseFileItems) {
                ActionProgress.addCompleteSize(splitBaseFileItems.size());
                //删除成功记录下来回调到其他界面删除ui界面
                for (int i = 0; i < fileIds.size(); i++) {
                    deleteSuccess.put(fileIds.get(i), fileIds.get(i));
                }
            }

            @Override
            protected void onExecuteNext(List<BaseFileItem> clearCacheFileItems) {
                // If the popup has closed or the run was cancelled, no further request is made,
                // and the chain ends without reaching onAllFinish.
                if (ActionProgress.isActionShowing()&&!isCancle){
                    exeDelFile(clearCacheFileItems, toRecycle, callback);
                }
            }

            @Override
            protected void onAsyncLocalTask() {
                // Runs on an AsyncTask background thread over the ids recorded across all pages.
                AccessTableHelper.getInstance().delete(new ArrayList<>(deleteSuccess.keySet()));
                UploadLocalDataSource.getInstance().refreshFiles();
            }

            @Override
            protected void onAllFinish(boolean isError, String error) {
                ActionProgress.stopActionProgress();
                callback.onFinish(isError, error);
                // isError false means success here, so the recycle-bin check runs only after a
                // successful move to the recycle bin.
                if (!isError){
                    if (toRecycle) {
                        RecycleActivity.isShowClearRbDialog(AllActivity.getTopActivity());
                    }
                }
                AccessTableHelper.getInstance().checkRecentFile(); //检测清除最近文件
            }
        });
    }

    private List<Integer> getFileIds(List<BaseFileItem> baseFileItems) {
        List<Integer> ids = new ArrayList<>();
        for (BaseFileItem baseFileItem : baseFileItems) {
            ids.add(baseFileItem.id);
        }
        return ids;
    }


    /**
     * The recursive listing makes blocking device requests, so it runs as a background task;
     * onSuccess then updates the popup and starts the first page.
     */
    private class LoadFileTask extends AbsTask {
        @Override
        protected Object doBackground() throws Throwable {
            long start = System.currentTimeMillis();
            for (BaseFileItem baseFileItem : baseFileItems) {
                if (baseFileItem.isFile) {
                    deleteList.add(baseFileItem);
                } else {
                    // Folders are expanded through a new instance, whose own isCancle starts
                    // false, so stopping this walk early depends on
                    // ActionProgress.isActionShowing().
                    List<BaseFileItem> fileItems = new DeleteWithDirLoadFileService().getAllChildFile(1, baseFileItem, isSafetyBox);
                    deleteList.addAll(fileItems);
                }
            }
            LogUtils.i("===delete==总文件数：" + deleteList.size() + "  查询时间：" + (System.currentTimeMillis() - start));
            splitFileNames = MethodUtils.split(deleteList, PAGE_SIZE);
            splitCurrentPage = 0;
            splitPageNum = splitFileNames.size();
            return null;
        }

        @Override
        protected void onSuccess(Object resutl) {
            ActionProgress.reSetAllSize(deleteList.size());
            ActionProgress.setNewDisplayTips(R.string.action_progress_type_delete);
            // A cancel during loading, or nothing to delete, starts no request, so
            // callback.onFinish is not reached.
            if (!isCancle && !splitFileNames.isEmpty()) {
                exeDelFile(splitFileNames.get(0), toRecycle, callback);
            }
        }

        @Override
        protected void onError(Throwable ex, boolean isCallbackError) {
        }
    }

    /**
     * 分割删除的回调
     */
    abstract class SplitActionCallback extends ActionCallback {
        List<String> datas = new ArrayList<>();

        @Override
        protected void onFinish(final boolean isError, final String error) {
            // Example with three pages: the first success moves splitCurrentPage to 1 and sends
            // page 1, the second moves it to 2 and sends page 2. The third moves it to 3, which
            // equals splitPageNum and starts the local cleanup before onAllFinish.
            final List<BaseFileItem> currentBaseFileItem = splitFileNames.get(splitCurrentPage);
            if (!isError) {
                onActionSuccess(currentBaseFileItem);
                splitCurrentPage++; //递增
                if (splitCurrentPage >= splitPageNum) { // 分割删除完成 执行剩余的本地操作
                    // The cleanup runs in doInBackground, and onAllFinish is called from
                    // onPostExecute on the main thread, where the popup and UI can be touched.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            onAsyncLocalTask();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            onAllFinish(isError, error);
                        }

                    }.execute();
                } else {
                    List<BaseFileItem> baseFileItems = splitFileNames.get(splitCurrentPage);
                    onExecuteNext(baseFileItems);
                }

            } else { //其中有一个页面有错误直接退出
                // Ids from earlier successful pages stay in deleteSuccess, but onAsyncLocalTask
                // does not run on this path.
                onAllFinish(true, error);
            }


        }

        protected abstract void onAllFinish(boolean isError, String error);

        /**
         * 成功删除的回调 本地参数记录、UI刷新
         */
        protected abstract void onActionSuccess(List<BaseFileItem> currentShareFileItem);

        /**
         * 执行下一页
         */
        protected abstract void onExecuteNext(List<BaseFileItem> shareFileItems);

        /**
         * 删除完成后执行本地的操作 新开子线程中执行
         */
        protected abstract void onAsyncLocalTask();
    }

    /**
     * Each subfolder is expanded from its page 1, then the following pages of the same folder are
     * fetched, and the folder itself is appended only by its page-1 call, after all its contents.
     * Example: a folder with totalPages 2 yields page 1's items with subfolders expanded, then
     * page 2's items, then the folder.
     */
    public List<BaseFileItem> getAllChildFile(int page, BaseFileItem file, boolean isSafeBox) {
        List<BaseFileItem> baseFileItems = new ArrayList<>();
        // Returns an empty list, not null, so callers can add it with no effect.
        if (!ActionProgress.isActionShowing() || isCancle) return baseFileItems;
        try {
            GetDirPathReq getDirPathReq = new GetDirPathReq(page, file.id);
            getDirPathReq.isSafeBox = isSafeBox;
            getDirPathReq.samba = false; //区分是否是外置文件
            // Each request asks for up to 1000 entries; larger folders are read through further
            // pages counted by totalPages.
            getDirPathReq.pageSize = 1000;
            String responseData = DeviceCmdAgent.postDeviceBySync(getDirPathReq, "getDirPathForIds").data;
            if (responseData == null || TextUtils.isEmpty(responseData)) {
                return baseFileItems;
            }
            int totalPages = 0;
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                totalPages = jsonObject.optInt("totalPages");
            } catch (Exception e) {
                LogUtils.e(e.toString());
                LogUtils.e("json数据解析异常");
                // Parse failures return null, which the recursive calls below skip through their
                // null checks.
                return null;
            }

            GetDateOfFileListResp getDateOfFileListResp = null;
            try {
                getDateOfFileListResp = GsonUtils.createGson().fromJson(responseData, GetDateOfFileListResp.class);

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("json数据解析异常");
                return null;
            }
            if (getDateOfFileListResp == null) {
                LogUtils.e("responseData = null");
                return null;
            }
            List<CMFile> cmFiles = getDateOfFileListResp.listPath;
            for (CMFile cmFile : cmFiles) {
                BaseFileItem baseFileItem = new BaseFileItem();
                baseFileItem.id = cmFile.id;
                baseFileItem.name = cmFile.name;
                baseFileItem.isFile = cmFile.isFile;

                if (baseFileItem.isFile) {
                    baseFileItems.add(baseFileItem);
                } else {
                    //找到下一级文件继续访问
                    List<BaseFileItem> items = getAllChildFile(1, baseFileItem, isSafeBox);
                    if (items != null && items.size() > 0) {
                        baseFileItems.addAll(items);
                    }
                }
            }
            // Only the page-1 call starts this chain, and each later page requests its successor
            // until totalPages is reached.
            if (page < totalPages) {
                //继续访问下一页，直到取完为止
                List<BaseFileItem> items = getAllChildFile(page + 1, file, isSafeBox);
                if (items != null && items.size() > 0) {
                    baseFileItems.addAll(items);
                }
            }
            if (page == 1) { //本次查询文件夹的遍历结束添加进查询列表
                baseFileItems.add(file);
            }
        } catch (Throwable e) {
            // Any other failure is swallowed, and the items collected so far are returned.
            e.printStackTrace();
        }
        return baseFileItems;
    }

}
