/*
 * Lists a Samba share through synchronous device commands to fill the IDownloadService contract.
 * getAllChildFile fetches one page of up to 100 entries for a directory. It parses the response
 * twice, once with JSONObject for totalPages and once with Gson for the entries. Each entry is
 * stamped with the parent's uuid, path and taskId, then the method recurses depth-first into
 * subdirectories and into later pages, concatenating everything into one list. taskId and dirCount
 * are instance state shared across that recursion.
 */
package com.cm.sjy.service;

import android.text.TextUtils;

import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.GetSambaPath;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SambaDownloadService implements IDownloadService<ExternalFileSection, ExternalFileItem> {

    /**
     * Set only when a top-level item is passed, then copied onto every descendant. The top item
     * must therefore be listed first, and the value is never cleared.
     */
    private String taskId;

    int dataType = 1;

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public void setDataType(int dataType) {

    }

    /**
     * Counts each subdirectory descended into across all calls. The increment and the read are
     * synchronized, and the count is never reset here.
     */
    private int dirCount = 0;

    @Override
    public synchronized int getDirCount() {
        return dirCount;
    }

    private synchronized void addDirCount(int addCount) {
        this.dirCount += addCount;
    }

    /**
     * Adds the list size to childCount and its file entries to childFileCount. For example, 3
     * sections containing 2 files add 3 and 2. Null or empty lists change nothing.
     */
    public void getChildFileAndDir(List<ExternalFileSection> childList, ExternalFileItem entity) {
        if (childList != null && childList.size() > 0) {
            int numerator = 0;
            for (ExternalFileSection bean : childList) {
                if (bean.t.isFile)
                    numerator++;
            }
            entity.childCount += childList.size();
            entity.childFileCount += numerator;
        }
    }

    @Override
    public List<ExternalFileSection> getAllChildFile(int pageNo,
                                                     ExternalFileItem localDirBean, boolean isScreenOn) {
        if (localDirBean.isTop)
            taskId = localDirBean.taskId;
        List<ExternalFileSection> totalFile = new ArrayList<>();
        try {
            GetSambaPath requestMsg = new GetSambaPath(pageNo, localDirBean.filePath);
            requestMsg.pageSize = 100;
            String responseMsg = null;
            responseMsg = DeviceCmdAgent.getSambaPathBySync(requestMsg);
            // No response gives an empty list, while the parse failures below return null. Callers
            // at both recursion sites accept either as no entries.
            if (responseMsg == null || TextUtils.isEmpty(responseMsg)) {
                return totalFile;
            }
            int totalPages = 0;
            try {
                JSONObject jsonObject = new JSONObject(responseMsg);
                // optInt yields 0 when totalPages is absent, so no further page is requested.
                totalPages = jsonObject.optInt("totalPages");
            } catch (Exception e) {
                LogUtils.e(e.toString());
                LogUtils.e("json数据解析异常");
                return null;
            }
            GetUDiskPathResponse responseData = null;
            try {
                Gson gson = GsonUtils.createGson();
                responseData = gson.fromJson(responseMsg, GetUDiskPathResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("json数据解析异常");
                return null;
            }

            if (responseData == null) {
                LogUtils.e("responseData = null");
                return null;
            }

            List<ExternalFileSection> entities = convertResponse2ListPathEntity(responseData);

            if (entities != null && entities.size() > 0) {

                for (ExternalFileSection bean : entities) {
                    bean.t.parentUUId = localDirBean.uuid;
                    // Builds the entry's display path from the parent's path and name, e.g.
                    // "/share" and "docs" give "/share/docs".
                    bean.t.path = localDirBean.path + "/" + localDirBean.name;
                    bean.t.taskId = taskId;
                }
                totalFile.addAll(entities);
                getChildFileAndDir(entities, localDirBean);
            }

            // Each subdirectory is listed from page 1 with its own item as parent. Its full
            // subtree is then added to this directory's counts, so the top item ends up counting
            // all descendants.
            for (ExternalFileSection bean : entities) {
                if (!bean.t.isFile) {
                    addDirCount(1);
                    List<ExternalFileSection> pathEntityList = getAllChildFile(1,
                            bean.t, isScreenOn);
                    if (pathEntityList != null && pathEntityList.size() > 0) {
                        totalFile.addAll(pathEntityList);
                        getChildFileAndDir(pathEntityList, localDirBean);

                    }
                }
            }

            // Later pages are fetched by chained recursion on the same item, e.g. page 1 of 3
            // pulls page 2, which pulls page 3. Those calls update the item's counts themselves.
            if (pageNo < totalPages) {
                List<ExternalFileSection> pathEntityList = getAllChildFile(pageNo + 1,
                        localDirBean, isScreenOn);
                if (pathEntityList != null && pathEntityList.size() > 0) {
                    totalFile.addAll(pathEntityList);
                }
            }

        } catch (Throwable e) {
            // Any failure returns whatever was collected so far.
            e.printStackTrace();
        }
        return totalFile;
    }

    /**
     * Copies each response entry into an ExternalFileItem wrapped in a section. createTime reuses
     * lastModified, and importStatus comes from isImport.
     */
    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse responseData) {
        List<GetUDiskPathResponse.DirFileEntity> entities = responseData.getListPath();
        List<ExternalFileSection> externalFileEntityList = new ArrayList<>();
        for (GetUDiskPathResponse.DirFileEntity dirFile : entities) {
            ExternalFileItem ex = new ExternalFileItem();
            ex.name = dirFile.name;
            ex.filePath = dirFile.filePath;
            ex.isFile = dirFile.isFile;
            ex.lastModified = dirFile.lastModified;
            ex.createTime = dirFile.lastModified;
            ex.fileLen = dirFile.fileLen;
            ex.importStatus = dirFile.isImport;
            ex.parent = dirFile.parent;
            ex.isDevice = dirFile.isDevice;
            ex.freeCapacity = dirFile.freeCapacity;
            ex.totalCapacity = dirFile.totalCapacity;
            ex.setFileUrl$Lan(dirFile.url$LAN);
            externalFileEntityList.add(new ExternalFileSection(ex));
        }
        return externalFileEntityList;
    }
}
