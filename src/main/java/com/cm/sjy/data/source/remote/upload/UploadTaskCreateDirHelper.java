/*
 * Finds or creates the remote directory that an upload is placed in, and keeps its numeric id
 * keyed by uuid, both in a static in-memory map and in UploadDirIdModel rows.
 * checkCreateUploadTaskUploadDirId builds the list of folder names for a file or folder and hands
 * it to createUploadTaskFolder or createUploadTaskFolderExternal. Both of those take the instance
 * lock around their network calls, so only one creation runs at a time, and they report back
 * through OnCreateUploadTaskFolder: onHttpBaseSuccess with the id, then onFinish. Nested entries
 * have uuids of the form "root-…", and the part before the first "-" identifies the top-level
 * task; delUploadFolderIds uses that prefix to clear cached ids.
 */
package com.cm.sjy.data.source.remote.upload;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.protocol.request.CreateDirsReq;
import com.cm.sjy.utils.CMPhoneUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;

public class UploadTaskCreateDirHelper {
    /**
     * Sentinel for "no upload directory id known".
     */
    public static final int DEFULT_UPLPAD_DIR_ID = -100;

    /**
     * 记录当前目录的uuid（String） 上传的Id（int）
     */
    public static ConcurrentHashMap<String, Integer> uploadFolderId = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the instance is built the first time this is called, and the JVM's class
     * initialization makes that happen once.
     */
    public static UploadTaskCreateDirHelper getInstance() {
        return UploadTaskCreateDirHelperInstance.INSTANCE;
    }

    private static class UploadTaskCreateDirHelperInstance {
        private static final UploadTaskCreateDirHelper INSTANCE = new UploadTaskCreateDirHelper();
    }

    /**
     * 保证同时只有一个上传目录在创建
     */
    private Lock lock = new ReentrantLock();

    /**
     * On normal completion onHttpBaseSuccess runs before onFinish, and on failure the id passed is
     * the sentinel with onFinish(true). When an exception is caught, only onFinish(true) is
     * called.
     */
    public interface OnCreateUploadTaskFolder {

        void onHttpBaseSuccess(int uploadDirId);

        void onFinish(boolean isErr);

    }

    /**
     * Reads "dirId" from a JSON response and, when it is present, caches it under uuid in memory
     * and in the database. An empty response or one without "dirId" gives the sentinel, and
     * malformed JSON throws to the caller.
     */
    private int uploadDirId(String result, String uuid) throws Throwable {
        if (!StringUtils.isEmptyOrNull(result)) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("dirId")) {
                int dirId = jsonObject.optInt("dirId");
                addUploadFolderId(uuid, dirId);
                return dirId;
            }
        }
        return DEFULT_UPLPAD_DIR_ID;
    }

    /**
     * Creates one directory, the first entry of folderNames, under createDirsReq.parentId. Code
     * 2021 means the directory exists: with isCover 0 it tries again under a new name, and with
     * any other isCover it returns the existing directory's data. Any other code that is not
     * success returns "", and so does 2021 with isCover 0 and empty data.
     */
    private String createDir(int isCover, String parentUUid, CreateDirsReq createDirsReq) throws Throwable {
        String responseData = "";
        // Throws IndexOutOfBoundsException when folderNames is empty, which the caller's catch
        // turns into onFinish(true).
        CreateDirReq createDirReq = new CreateDirReq(createDirsReq.folderNames.get(0), createDirsReq.parentId);
        createDirReq.diskSerial = createDirsReq.diskSerial;
        createDirReq.groupId = createDirsReq.groupId;
        createDirReq.isSafeBox = createDirsReq.isSafeBox;
        createDirReq.backNewName = true;
        HttpSyncModel model = DeviceCmdAgent.getInstance().createUploadTaskFolder(createDirReq);

        if (model.code == 2021) {//目录存在
            if (isCover == 0) {//不覆盖
                if (!StringUtils.isEmptyOrNull(model.data)) {
                    JSONObject jsonObject = new JSONObject(model.data);
                    String backNewName = jsonObject.optString("backNewName", "");
                    if (StringUtils.isEmptyOrNull(backNewName)) {
                        // No name offered by the device, so the current epoch millis are appended:
                        // "Photos" becomes "Photos(<millis>)".
                        createDirReq.dirName = createDirReq.dirName + "(" + System.currentTimeMillis() + ")";
                    } else {
                        createDirReq.dirName = backNewName;
                    }
                    model = DeviceCmdAgent.getInstance().createUploadTaskFolder(createDirReq);
                    responseData = model.data;
                }
            } else {//覆盖
                responseData = model.data;
            }
        } else if (model.code == ExceptionCom.EXCEPTION_SUCCESS) {
            responseData = model.data;
        }
        return responseData;
    }

    /**
     * A cached id for parentUUid returns at once with no network call. A uuid without "-" is a
     * top-level entry, created with createDir. For "A-B" the root "A" is resolved first, from
     * cache or by creating it, and the remaining names are then created beneath it in one request.
     * The id parsed from the response is cached under parentUUid.
     */
    public void createUploadTaskFolder(int isCover, String parentUUid, CreateDirsReq createDirsReq, OnCreateUploadTaskFolder onCreateUploadTaskFolder) {
        LogUtils.i("createUploadTaskFolder=========1==" + createDirsReq.folderNames.toString() + "parentUUid：" + parentUUid);
        // Taken before the try and released in finally, so the callbacks below also run while the
        // lock is held.
        lock.lock();
        boolean isErr = true;
        int uploadFoldId = DEFULT_UPLPAD_DIR_ID;
        String result = null;
        try {
            uploadFoldId = getUploadFoldId(parentUUid);
            LogUtils.i("createUploadTaskFolder=========2==" + createDirsReq.folderNames.toString());
            if (uploadFoldId == DEFULT_UPLPAD_DIR_ID) {
                if (!parentUUid.contains("-")) {
                    result = createDir(isCover, parentUUid, createDirsReq);
                } else {
                    // For "A-B-C", split[0] is "A", the top-level task whose directory is the
                    // first entry in folderNames.
                    String[] split = parentUUid.split("-");
                    int parentUploadDirId = UploadTaskCreateDirHelper.getUploadFoldId(split[0]);
                    if (parentUploadDirId == DEFULT_UPLPAD_DIR_ID) {
                        //创建父目录
                        String parentResult = createDir(isCover, split[0], createDirsReq);
                        //获取父目录id
                        parentUploadDirId = uploadDirId(parentResult, split[0]);
                    }
                    if (parentUploadDirId != DEFULT_UPLPAD_DIR_ID) {
                        //删除第一个目录
                        createDirsReq.folderNames.remove(0);
                        createDirsReq.parentId = parentUploadDirId;
                        result = DeviceCmdAgent.getInstance().createUploadTaskFolder(createDirsReq, false);
                    }
                }

                // result is still null when the root id could not be resolved, and isErr then
                // stays true.
                uploadFoldId = uploadDirId(result, parentUUid);
                if (uploadFoldId != DEFULT_UPLPAD_DIR_ID) {
                    isErr = false;
                }
            } else {
                isErr = false;
            }
            if (onCreateUploadTaskFolder != null) {
                onCreateUploadTaskFolder.onHttpBaseSuccess(uploadFoldId);
                onCreateUploadTaskFolder.onFinish(isErr);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (onCreateUploadTaskFolder != null) {
                onCreateUploadTaskFolder.onFinish(true);
            }
        } finally {
            LogUtils.i("createUploadTaskFolder=========4==" + createDirsReq.folderNames.toString());
            lock.unlock();
        }
    }

    /**
     * Does not use the id cache: success means only that the response contains "path", and on
     * normal completion onHttpBaseSuccess always receives 0.
     */
    public void createUploadTaskFolderExternal(String parentUUid, CreateDirsReq createDirsReq, OnCreateUploadTaskFolder onCreateUploadTaskFolder) {
        LogUtils.i("createUploadTaskFolder=========1==" + createDirsReq.folderNames.toString());
        lock.lock();
        boolean isErr = true;
        int uploadFoldId = 0;
        try {
            String result = DeviceCmdAgent.getInstance().createUploadTaskFolder(createDirsReq, true);
            if (!StringUtils.isEmptyOrNull(result)) {
                JSONObject object = new JSONObject(result);
                if (object.has("path")) {
                    isErr = false;
                    object.optString("path");
                }
            }
            if (onCreateUploadTaskFolder != null) {
                onCreateUploadTaskFolder.onHttpBaseSuccess(uploadFoldId);
                onCreateUploadTaskFolder.onFinish(isErr);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if (onCreateUploadTaskFolder != null) {
                onCreateUploadTaskFolder.onFinish(true);
            }
        } finally {
            LogUtils.i("createUploadTaskFolder=========4==" + createDirsReq.folderNames.toString());
            lock.unlock();
        }
    }

    /**
     * Checks the memory map first, for any device. On a miss it queries the database filtered by
     * the current device, accessId and uuid, and keeps only ids above 0. Database errors are
     * logged and give the sentinel.
     */
    public static int getUploadFoldId(String uuid) {
        if (uploadFolderId.containsKey(uuid)) {
            return uploadFolderId.get(uuid);
        }
        try {
            UploadDirIdModel dirIdModel = WorkApp.getWXJMediaDb().selector(UploadDirIdModel.class).where("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                    .and("accessId", "=", WorkApp.getDeviceModel().getAccessId()).and("uuid", "=", uuid).findFirst();
            if (dirIdModel != null && dirIdModel.uploadDirId > 0) {
                uploadFolderId.put(uuid, dirIdModel.uploadDirId);
                return dirIdModel.uploadDirId;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return DEFULT_UPLPAD_DIR_ID;
    }

    /**
     * The map is updated before the database, so the id remains cached in memory even if the
     * database write fails. The delete matches on uuid alone, across devices, before the new row
     * is saved.
     */
    public static void addUploadFolderId(String uuid, int uploadDirId) {
        uploadFolderId.put(uuid, uploadDirId);
        try {
            WorkApp.getWXJMediaDb().delete(UploadDirIdModel.class, WhereBuilder.b("uuid", "=", uuid));
            UploadDirIdModel uploadDir = new UploadDirIdModel();
            uploadDir.uploadDirId = uploadDirId;
            uploadDir.accessId = WorkApp.getDeviceModel().getAccessId();
            uploadDir.deviceId = WorkApp.getDeviceModel().getDeviceId();
            uploadDir.uuid = uuid;
            WorkApp.getWXJMediaDb().saveOrUpdate(uploadDir);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the part of taskId before the first "-": for "A-B" it removes every row and map entry
     * whose uuid starts with "A". Removing through the iterator is allowed on a ConcurrentHashMap
     * during iteration.
     */
    public static void delUploadFolderIds(String taskId) {
        try {
            String[] split = taskId.split("-");
            WorkApp.getWXJMediaDb().delete(UploadDirIdModel.class, WhereBuilder.b("uuid", "LIKE", split[0] + "%"));
            Iterator<Map.Entry<String, Integer>> iterator = uploadFolderId.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                if (next.getKey().startsWith(split[0])) {
                    iterator.remove();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Puts folderName first and drops empty path segments: ("F", "/a//b") gives [F, a, b], and a
     * null or empty path gives [F].
     */
    private List<String> dirNames(String folderName, String filePath) {
        List<String> names = new ArrayList<>();
        if (StringUtils.isEmptyOrNull(filePath)) {
            names.add(folderName);
        } else {
            names.add(folderName);
            String[] split = filePath.split("/");
            for (int i = 0; i < split.length; i++) {
                if (!StringUtils.isEmptyOrNull(split[i])) {
                    names.add(split[i]);
                }
            }
        }
        return names;
    }

    /**
     * A file inside a folder whose parent id is already cached skips the lock and the network and
     * gets its callbacks at once. Otherwise the folder chain is built in one of three ways: a lone
     * item gets an optional client-named folder plus its own name; a nested item from the client
     * gets the client folder, the first directory name and the relative path; a directly connected
     * nested item uses the root task's name and path and also takes the root task's dirId, disk,
     * data status and external path.
     */
    public void checkCreateUploadTaskUploadDirId(XPhoto xPhoto, boolean fromClient, OnCreateUploadTaskFolder onCreateUploadTaskFolder) {
        if (!StringUtils.isEmptyOrNull(xPhoto.parentUUid) && xPhoto.isFile()) {
            int uploadFoldId = UploadTaskCreateDirHelper.getUploadFoldId(xPhoto.parentUUid);
            if (uploadFoldId != UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID) {
                onCreateUploadTaskFolder.onHttpBaseSuccess(uploadFoldId);
                onCreateUploadTaskFolder.onFinish(false);
                return;
            }
        }
        try {
            int dirId = xPhoto.getUploadDirId();
            String externalPath = xPhoto.getExternalPath();
            int uploadDataStatus = xPhoto.uploadDataStatus;
            String diskId = xPhoto.getDiskSerial();
            List<String> names = new ArrayList<>();
            if (StringUtils.isEmptyOrNull(xPhoto.parentUUid)) {//单个上传的文件夹
                if (fromClient) {
                    names.add("来自" + CMPhoneUtils.getClientName());
                }
                names.add(xPhoto.getFile_name());
            } else {//文件夹里边的文件
                if (fromClient) {
                    // File "/s/X/a/b.jpg" with firstDirPath "/s/X" and firstDirName "X": the
                    // parent "/s/X/a" becomes "/a", and dirNames then gives [client folder, X, a].
                    String filePath = xPhoto.getFile_path().replace(xPhoto.firstDirPath, "");
                    if (xPhoto.isFile()) {
                        filePath = new File(xPhoto.getFile_path()).getParentFile().getAbsolutePath();
                        filePath = filePath.replace(xPhoto.firstDirPath, "");
                    }
                    names.addAll(dirNames("来自" + CMPhoneUtils.getClientName(), "/" + xPhoto.firstDirName + filePath));
                } else {//直连
                    // Depends on UploadManager holding upload info for both the parent uuid and
                    // the root uuid (the part before the first "-"). Any exception thrown here
                    // ends in onFinish(true).
                    UploadInfo uploadInfo = UploadManager.getInstance().getUploadInfo(xPhoto.parentUUid);
                    String parentIdPath;
                    String[] split = xPhoto.uuid.split("-");
                    UploadInfo parentIdUploadInfo = UploadManager.getInstance().getUploadInfo(split[0]);
                    parentIdPath = uploadInfo.filePath;
                    parentIdPath = parentIdPath.replace(parentIdUploadInfo.filePath, "");
                    names.addAll(dirNames(parentIdUploadInfo.name, parentIdPath));
                    dirId = parentIdUploadInfo.uploadDirId;
                    diskId = parentIdUploadInfo.diskSerial;
                    uploadDataStatus = parentIdUploadInfo.uploadDataStatus;
                    externalPath = parentIdUploadInfo.externalPath;
                }
            }

            CreateDirsReq createDirsReq = new CreateDirsReq(names, dirId, diskId, uploadDataStatus == 1);
            createDirsReq.groupId = xPhoto.pubGroupId;
            if (xPhoto.getIsExternal()) {
                createDirsReq.externalPath = externalPath;
                getInstance().createUploadTaskFolderExternal(xPhoto.uuid, createDirsReq, onCreateUploadTaskFolder);
            } else {
                //文件是否重名处理，0为自动重命名，1为覆盖
                getInstance().createUploadTaskFolder(xPhoto.getIsCover(), xPhoto.isFile() ? xPhoto.parentUUid : xPhoto.uuid, createDirsReq, onCreateUploadTaskFolder);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Reached only through an exception, so onHttpBaseSuccess is never called on this
            // path.
            onCreateUploadTaskFolder.onFinish(true);
        }
    }
}
