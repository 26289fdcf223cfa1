/*
 * Builds upload entries from a list of XPhoto and passes them to the shared OTG upload queue, on
 * an xUtils background task. The first photo decides the path for the whole list. One case applies
 * when that photo is not external, WorkApp.isNotFirstDevice() is true, its upload dir id is 0 or
 * -1 and it has no disk serial. In that case the device's disk list is requested first, and every
 * entry gets the stored "diskSerial" value. Otherwise each entry copies its own photo's fields.
 * enqueue turns the entries back into XPhoto objects for OtgUserUploadTasks, and stopAll and
 * disConnectToStopAll both cancel that queue.
 */
package cc.cume.usb.device.upload;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.remote.download.TaskState;
import com.cm.sjy.data.source.remote.upload.UploadInfo;
import com.cm.sjy.data.source.remote.upload.UploadManager;
import com.cm.sjy.data.source.remote.upload.UploadTasksCallback;
import com.cm.sjy.data.source.remote.upload.UploadTasksInfo;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.x;

public class OtgUploadManager {
    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static OtgUploadManager instance;

    private OtgUploadManager() {

    }

    /**
     * Creates the instance on the first call; the lock is taken only while the field is still
     * null.
     */
    public static OtgUploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new OtgUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list must hold at least one photo, because get(0) is read on the background task before
     * any loop runs.
     */
    public void upload(final List<XPhoto> filePathList) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                // Example: the first photo is internal, has dir id -1 and an empty disk serial,
                // and this is not the first device. The disk list is requested, and no entries are
                // built until the reply arrives.
                if (!filePathList.get(0).getIsExternal()
                        && WorkApp.isNotFirstDevice() && (filePathList.get(0).getUploadDirId() == 0 || filePathList.get(0).getUploadDirId() == -1)
                        && StringUtils.isEmpty(filePathList.get(0).getDiskSerial())) {
                    DeviceCmdAgent.getInstance().getDiskListInfo(new GetDiskListInfoReq(1), new GetDiskListWXJHttpBaseInter() {

                        @Override
                        public void onHttpBaseSuccess(int statusCode, String msg, String content) throws JSONException {
                            super.onHttpBaseSuccess(statusCode, msg, content);
                            // The serial comes from WorkApp's share store, not from the reply
                            // content. When it is empty, a toast is shown and nothing is queued.
                            String diskSerial = WorkApp.getShare().getString("diskSerial");
                            if (StringUtils.isEmpty(diskSerial)) {
                                MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.not_has_used_disk));
                                return;
                            }
                            List<UploadInfo> uploadInfoList = new ArrayList<>();
                            for (XPhoto photo : filePathList) {
                                UploadInfo uploadInfo = new UploadInfo(photo.getFile_path(), photo.getThumb_path(),
                                        photo.getUploadDirId(), photo.getIsCover());
                                uploadInfo.uuid = photo.uuid;
                                // Every entry gets the same stored serial. External path and
                                // external flag are not copied in this branch.
                                uploadInfo.diskSerial = diskSerial;
                                uploadInfoList.add(uploadInfo);
                            }
                            enqueue(uploadInfoList, false);
                        }

                        @Override
                        public void onFailure(StateException arg0, String arg1) {
                            super.onFailure(arg0, arg1);
                            // A request failure only shows a toast; nothing is queued.
                            MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.create_upload_task_fail));
                        }

                        @Override
                        public void onHttpBaseFinished(int errorCode, String msg, String content) {
                            super.onHttpBaseFinished(errorCode, msg, content);
                            // Shows the same failure toast as onFailure, from the finished hook of
                            // the base handler.
                            MethodUtils.showToast(WorkApp.getContext(), MethodUtils.getString(R.string.create_upload_task_fail));
                        }
                    });
                } else {
                    List<UploadInfo> uploadInfoList = new ArrayList<>();
                    for (XPhoto photo : filePathList) {
                        UploadInfo uploadInfo = new UploadInfo(photo.getFile_path(), photo.getThumb_path(),
                                photo.getUploadDirId(), photo.getIsCover());
                        // External photos carry their external path, and isExternal is set to 1.
                        // enqueue turns that back into a boolean with isExternal == 1.
                        if (photo.getIsExternal()) {
                            uploadInfo.externalPath = photo.getExternalPath();
                            uploadInfo.isExternal = 1;
                        }
                        // The photo's own disk serial is copied only when
                        // WorkApp.isNotFirstDevice() is true; otherwise the entry's serial is left
                        // unset.
                        if (WorkApp.isNotFirstDevice())
                            uploadInfo.diskSerial = photo.getDiskSerial();
                        uploadInfo.uuid = photo.uuid;
                        uploadInfoList.add(uploadInfo);
                    }
                    enqueue(uploadInfoList, false);
                }
            }
        });
    }

    /**
     * Copies each UploadInfo field back onto a new XPhoto and marks the entry WAITING. An entry
     * whose conversion throws is logged and left out, so one bad entry does not stop the rest. The
     * isSleep argument is not read here.
     */
    private void enqueue(List<UploadInfo> mUploadList, boolean isSleep) {
        List<XPhoto> uploadPhotoList = new ArrayList<>();
        for (UploadInfo uploadInfo : mUploadList) {
            try {
                XPhoto photo = new XPhoto();
                photo.setFile_path(uploadInfo.filePath);
                photo.setDiskSerial(uploadInfo.diskSerial);
                photo.setUploadDirId(uploadInfo.uploadDirId);
                photo.setIsCover(uploadInfo.isCover);
                photo.setExternalPath(uploadInfo.externalPath);
                photo.uuid = uploadInfo.uuid;
                photo.setIsExternal(uploadInfo.isExternal == 1);
                uploadInfo.state = TaskState.WAITING;
                uploadPhotoList.add(photo);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
            }
        }
        // When every entry was dropped or the input was empty, the only action is a debug log and
        // nothing reaches the queue.
        if (uploadPhotoList.size() == 0)
            cc.cume.usb.device.utils.LogUtils.d("没有可以上传的文件");
        else
            OtgUserUploadTasks.getInstance().add(uploadPhotoList, new UpFilesCallback());
    }

    /**
     * Every method here has an empty body, so queue events passed through this callback have no
     * effect. Progress reaches the UI only through the broadcasts sent by OtgUploadTasks.
     */
    private class UpFilesCallback implements UploadTasksCallback {

        @Override
        public void onError(XPhoto xPhoto, Throwable ex) {
        }

        @Override
        public void onWait() {

        }

        @Override
        public void onEnd() {

        }

        @Override
        public void onSuccess(XPhoto xPhoto) {
        }

        @Override
        public void onNoFileEnd() {
        }

        @Override
        public void onFinished(XPhoto xPhoto, UploadTasksInfo info) {

        }

        @Override
        public void showDialog(String message) {

        }

        @Override
        public void successSize(int size) {
        }

        @Override
        public void onLoading(XPhoto xPhoto, int progress, long total, long current, String speed) {
        }

        @Override
        public void onExecuteNext(XPhoto last, XPhoto next) {
        }

        @Override
        public void onExceptCancelled(String message) {
        }

        @Override
        public void reSetThisTaskToWait(XPhoto uploadPhotoBean) {

        }

        @Override
        public void onCancel() {

        }

    }


    /**
     * Cancels the shared queue: its current task is stopped, all lists are cleared and no success
     * notice is shown.
     */
    public void stopAll() {
        OtgUserUploadTasks.getInstance().cancel();
    }


    /**
     * Same action as stopAll.
     */
    public void disConnectToStopAll() {
        OtgUserUploadTasks.getInstance().cancel();
    }

}
