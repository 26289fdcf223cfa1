/*
 * Moves every file carrying one label into a safe-box folder named after the label, on an
 * AsyncTask. The background step first pages through the label's file list, collecting items into
 * moveFiles, then gets the safe-box folder's id, then moves the files one request at a time while
 * counting successes and failures. A progress popup counts one step per fetched page plus one per
 * file; dismissing it sets isCancle and cancels the task, which stops further work, toasts and the
 * final callback. pageNo and moveFiles are never reset, so each instance suits one start() call.
 */
package com.cm.sjy.ui.label;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.protocol.request.MovieFilesReq;
import com.cm.sjy.protocol.response.CreateDirResp;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.protocol.wxj.GetFilePathForLabelRequest;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import razerdp.basepopup.BasePopupWindow;

public class LabelToSafetyBoxLogic {


    CMLabel label;
    BaseSupportActivity activity;
    LabelToSafetyBoxLogicCallback callback;
    /**
     * Next page to request; starts at 1 and advances after each non-empty page.
     */
    int pageNo = 1;
    /**
     * Read from each page reply, but paging stops on an empty page rather than on this count.
     */
    int totalPages = 0;
    /**
     * Holds the items from every fetched page; the move loop walks this list.
     */
    List<BaseFileItem> moveFiles = new ArrayList<>();

    public LabelToSafetyBoxLogic(CMLabel label, BaseSupportActivity activity, LabelToSafetyBoxLogicCallback callback) {
        this.label = label;
        this.activity = activity;
        this.callback = callback;
    }

    LabelToSafetyBox labelToSafetyBox;

    public void start() {
        labelToSafetyBox = new LabelToSafetyBox();
        labelToSafetyBox.execute();
    }

    public void showToast(String msg) {
        // Once the popup is dismissed, messages are dropped.
        if (isCancle)
            return;
        MethodUtils.showToast(activity, msg);
    }

    private class LabelToSafetyBox extends AsyncTask<Integer, Integer, String> {
        int successNumber = 0;
        int errorNumber = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // one progress step per fetched page of 20 files plus one per moved file
            final int page = (label.fileNum + 20 - 1) / 20;
            final int count = label.fileNum + page;
            ActionProgress.showActionProgress(activity, count, 0);
            ActionProgress.addDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The flag stops paging and the move loop between requests, and cancel(true)
                    // may also interrupt the background thread.
                    isCancle = true;
                    if (labelToSafetyBox != null) {
                        labelToSafetyBox.cancel(true);
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Skips the popup stop and the callback when the popup was already dismissed.
            if (isCancle)
                return;
            ActionProgress.stopActionProgress();
            callback.callBack(successNumber, errorNumber);
        }

        @Override
        protected String doInBackground(Integer... integers) {

            getAllFileInLable();
            if (moveFiles.isEmpty()) {
                LogUtils.i("-LabelToSafetyBox-" + "没有标签文件");
                // A success count of -1 tells callBack that nothing was attempted because the
                // label had no files.
                successNumber = -1;
                return null;
            }

            int dirId = getDirId();
            if (dirId == -1) {
                LogUtils.i("-LabelToSafetyBox-" + "创建文件夹失败");
                // The same -1 signal covers a target folder that could not be obtained.
                successNumber = -1;
                return null;
            }
            try {
                int size = moveFiles.size();
                List<Integer> movieIds = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (isCancle)
                        break;

                    // One request per file, so a failure affects only that file.
                    MovieFilesReq req = new MovieFilesReq(moveFiles.get(i).id, dirId);
                    req.isSafeBox = true;

                    HttpSyncModel result = DeviceCmdAgent.getInstance().moveFilesSync(req);
                    boolean isSuccess = result.code == ExceptionCom.EXCEPTION_SUCCESS;
                    System.out.println("LabelToSafetyBoxLogic--result:" + result.data);
                    if (isSuccess) {
                        successNumber++;
                        movieIds.add(moveFiles.get(i).id);
                        // The label's count drops with each success so onRefreshFileNum can show
                        // the remaining number; this runs on the background thread.
                        label.fileNum--;
                        if (callback != null) {
                            callback.onRefreshFileNum(label);
                        }
                    } else {
                        errorNumber++;
                    }

                    // Progress advances for every attempt, successful or not.
                    ActionProgress.addCompleteSize(1L);
                }

                // Only ids that moved successfully are passed, so files that failed keep their
                // entries.
                AccessTableHelper.getInstance().deleteAync(movieIds);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * onRefreshFileNum is called from the background thread after each successful move; callBack
     * gets the final counts on the main thread.
     */
    public interface LabelToSafetyBoxLogicCallback {
        void onRefreshFileNum(CMLabel label);

        public void callBack(int success, int failed);
    }

    /**
     * Set only by the popup's dismiss listener; checked before paging on, before each move and
     * before each UI report.
     */
    private boolean isCancle = false;

    /**
     * Asks the device to create a safe-box folder named after the label and returns its dirId, or
     * -1 when the reply is missing, unparseable or itself -1.
     */
    private int getDirId() {
        CreateDirReq createDirReq = new CreateDirReq(label.name, 0);
        String diskSerial = CMDeviceUtils.getNormalDiskSerialno();
        // The disk serial is sent only when one is known.
        if (!StringUtils.isEmptyOrNull(diskSerial)) {
            createDirReq.diskSerial = diskSerial;
        }
        createDirReq.isSafeBox = true;
        HttpSyncModel model = DeviceCmdAgent.postDeviceBySync(createDirReq, "createDir");
        int dirId = -1;
        CreateDirResp resp = null;
        try {
            // A null body makes Gson return null here, so the method ends with -1.
            resp = GsonUtils.createGson().fromJson(model.data, CreateDirResp.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("json数据解析异常");
        }
        if (resp != null) {
            if (resp.dirId != -1) {
                dirId = resp.dirId;
            }
        }
        return dirId;
    }

    /**
     * Fetches page pageNo of the label's files, adds a non-empty page to moveFiles and calls
     * itself for the next page. It stops on an empty, unreadable or null reply, or on
     * cancellation, and pages already added stay in moveFiles.
     */
    private void getAllFileInLable() {
        GetFilePathForLabelRequest labelRequest = new GetFilePathForLabelRequest(label.id, pageNo);
        HttpSyncModel model = DeviceCmdAgent.postDeviceBySync(labelRequest, "getFilePathForLabel2");
        String responseData = model.data;
        if (responseData == null || TextUtils.isEmpty(responseData))
            return;

        try {
            JSONObject object = new JSONObject(responseData);
            // optInt yields 0 when the key is missing.
            totalPages = object.optInt("totalPages");
        } catch (Exception e) {
            LogUtils.e(e.toString());
            LogUtils.e("json数据解析异常");
            return;
        }

        GetDateOfFileListResp createWorkResp;
        try {
            createWorkResp = GsonUtils.createGson().fromJson(responseData,
                    GetDateOfFileListResp.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("json数据解析异常");
            return;
        }

        if (createWorkResp == null) {
            LogUtils.e("responseData = null");
            return;
        }

        // One progress step per parsed page, matching the page term counted in onPreExecute.
        ActionProgress.addCompleteSize(1L);

        // This local list hides the field; this.moveFiles below is the shared one.
        List<BaseFileItem> moveFiles = convertResponse2ListPathEntity(createWorkResp);
        if (moveFiles != null && moveFiles.size() > 0) {

            if (isCancle)
                return;

            this.moveFiles.addAll(moveFiles);

            pageNo++;
            // Each further page adds one level of recursion.
            getAllFileInLable();
        }
    }

    /**
     * Converts each CMFile in listPath into a BaseFileItem through DataUtils, keeping the reply's
     * order.
     */
    protected List<BaseFileItem> convertResponse2ListPathEntity(GetDateOfFileListResp responseContent) {
        List<BaseFileItem> list = new ArrayList<>();

        for (CMFile file : responseContent.listPath) {
            BaseFileItem item = new BaseFileItem();
            DataUtils.convert2LocalFileItem(file, item);
            list.add(item);
        }

        return list;
    }
}
