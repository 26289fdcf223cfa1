/*
 * Walks a folder tree on the device and returns every entry below a starting item as one flat list
 * of BaseFileSection objects. getAllChildFile fetches one page of 100 entries and sends the
 * request to a server command chosen by the type field. Through getBaseFileSections and DataUtils
 * it turns the JSON into items, then calls itself for each subfolder and for the next page. Calls
 * on one instance share taskId, taken from the top item, and the running dirCount. Along the way
 * the childCount and childFileCount fields of each folder item grow.
 */
package com.cm.sjy.service;

import android.text.TextUtils;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.HttpSyncModel;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.exlink.base.ExternalLinkDeviceCmdAgent;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareDownloadService  implements IDownloadService<BaseFileSection, BaseFileItem> {

    /**
     * These codes go in the type field, which getAllChildFile reads to pick the server command;
     * any other value takes the normal-file branch.
     */
    public final static int NORMAL =0;//正常文件
    public final static int SHARE = 1;//分享文件
    public final static int GROUP_FILE  = 2;//组织文件
    public final static int EXLINK_FILE  = 3;//外链共享文件
    private int type = 0;
    /**
     * Set only when getAllChildFile gets an item with isTop, then written onto every child found,
     * so a walk must start from a top item to tag its entries.
     */
    private String taskId;
    /**
     * Folders found over all walks on this instance; only addDirCount changes it, under the same
     * lock as getDirCount.
     */
    private int dirCount = 0;
    /**
     * Must come from the two-argument constructor for GROUP_FILE, which reads pubGroupId, and for
     * EXLINK_FILE, which reads shareId.
     */
    private ClassficationBean classficationBean= null;
    public ShareDownloadService() {
    }

    public ShareDownloadService(int type) {
        this.type = type;
    }
    public ShareDownloadService(int type, ClassficationBean classficationBean){
        this.type = type;
        this.classficationBean = classficationBean;
    }

    public void setType(int type) {
        this.type = type;
    }

    public synchronized int getDirCount() {
        return dirCount;
    }

    private synchronized void addDirCount(int dirCount) {
        this.dirCount += dirCount;
    }

    /**
     * Returns the entries depth first: the entries of this page, then the subtree of each folder
     * on it, then the later pages. Returns null if the JSON does not parse, and a partial or empty
     * list if the response has no data or any Throwable is thrown.
     */
    @Override
    public List<BaseFileSection> getAllChildFile(int page, BaseFileItem topItem, boolean safe) {
        if(topItem.isTop){
            taskId = topItem.taskId;
        }
        List<BaseFileSection> baseFileSectionList = new ArrayList<>();
        try {
            GetDirPathReq getDirPathReq = new GetDirPathReq(page,topItem.id);
            // offset counts skipped entries: page 1 gives 0 and page 3 gives (3-1)*100 = 200,
            // which matches pageSize 100.
            getDirPathReq.offset = page ==1?0:(page-1)*100;
            getDirPathReq.isSafeBox = safe;
            getDirPathReq.pageSize = 100;
            HttpSyncModel httpSyncModel =null;
            if(type == SHARE){
                 httpSyncModel = DeviceCmdAgent.postDeviceBySync(getDirPathReq,"getUserShareFilesForDir");
            }else if(type == GROUP_FILE){
                getDirPathReq.groupId = classficationBean.pubGroupId;
                 httpSyncModel = DeviceCmdAgent.postDeviceBySync(getDirPathReq,"getPubFileList");
            }
            else if(type == EXLINK_FILE){
                // External-link listings pass the share id, folder id, page and size 100 directly
                // and do not use getDirPathReq.
                httpSyncModel = ExternalLinkDeviceCmdAgent.instance().getExterLinkResListInDirSync(classficationBean.shareId,
                        topItem.id,page,100);
            }else{
                // For normal files the safe flag picks the safe-box listing over the plain folder
                // listing.
                httpSyncModel = safe?DeviceCmdAgent.postDeviceBySync(getDirPathReq,"getSafetyBoxList"):
                        DeviceCmdAgent.postDeviceBySync(getDirPathReq,"getDirPath");
            }
             int totalPages = 0;
            String json = httpSyncModel.data;

            // With null or empty data, nothing is added and the empty list is returned.
            if (json != null && !TextUtils.isEmpty(json)) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt gives 0 when "totalPages" is missing, so the page check below then
                    // asks for no further page.
                    totalPages = jsonObject.optInt("totalPages");
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    LogUtils.e("json数据解析异常");
                    // A null result here is treated by the recursive callers as "no children",
                    // because of their null checks.
                    return null;
                }
                GetDateOfFileListResp responseData = null;
                try {
                    responseData = GsonUtils.createGson().fromJson(json, GetDateOfFileListResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("json数据解析异常");
                    return null;
                }
                if (responseData == null) {
                    LogUtils.e("responseData = null");
                    return null;
                }
                List<BaseFileSection> list = convertResponse2ListPathEntity(responseData);
                if (list != null && list.size() > 0) {
                    for (BaseFileSection baseFileSection : list) {
                        // Each child is linked to this item's uuid, and its path is the parent
                        // path plus the parent name, e.g. "/a" and "b" give "/a/b".
                        baseFileSection.t.parentUUId = topItem.uuid;
                        baseFileSection.t.path = topItem.path + "/" + topItem.name;
                        baseFileSection.t.taskId = taskId;
                    }
                    baseFileSectionList.addAll(list);
                    // Adds the direct children to this item's counts.
                    getChildFileAndDir(list, topItem);
                }
                // Each folder adds 1 to dirCount and is listed from its first page. Its whole
                // subtree is then counted into the current item as well, so an item's counts cover
                // all descendants. Example: top → folder D → 2 files gives D.childCount 2 and
                // top.childCount 1 + 2 = 3.
                for (BaseFileSection baseFileSection : list) {
                    if (!baseFileSection.t.isFile) {
                        addDirCount(1);
                        List<BaseFileSection>  childSections = getAllChildFile(1, baseFileSection.t, safe);
                        if (null != childSections && childSections.size() > 0) {
                            baseFileSectionList.addAll(childSections);
                            getChildFileAndDir(childSections,  topItem);
                        }
                    }
                }
                // Later pages are fetched for the same item and count into it inside their own
                // call, so only their entries are added here.
                if (page < totalPages) {
                   List<BaseFileSection> childSections =  getAllChildFile(page + 1, topItem, safe);
                    if (null != childSections && childSections.size() > 0) {
                        baseFileSectionList.addAll(childSections);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return baseFileSectionList;
    }

    /**
     * Adds the number of entries to childCount and the number with isFile to childFileCount. A
     * null or empty list leaves both unchanged.
     */
    public void getChildFileAndDir(List<BaseFileSection> list,  BaseFileItem topItem) {
        if (list != null && list.size() > 0) {
            int fileCount = 0;
            for (BaseFileSection baseFileSection : list) {
                if (baseFileSection.t.isFile) {
                    fileCount++;
                }
            }
            topItem.childCount += list.size();
            topItem.childFileCount += fileCount;
        }
    }


    /**
     * Converts only the listPath entries of the response.
     */
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp responseData) {
        return getBaseFileSections(responseData.listPath);
    }


    /**
     * 由{@link CMFile} -> {@link BaseFileSection}
     */
    protected List<BaseFileSection> getBaseFileSections(List<CMFile> list) {
        // Passes null for checkIds, so no entry is filtered.
        return getBaseFileSections(list, null);
    }

    /**
     * 由{@link CMFile} -> {@link BaseFileSection}
     *
     * @param checkIds 已存在的文件ID，用于过滤
     */
    protected List<BaseFileSection> getBaseFileSections(List<CMFile> list, List<Integer> checkIds) {
        // Entries whose id is in checkIds are skipped; the order of the others is kept, and each
        // one is wrapped in a new section.
        List<BaseFileSection> bsList = new ArrayList<>();
        for (CMFile it : list) {
            if (checkIds != null && checkIds.contains(it.id)) {//已存在的文件，过滤
                continue;
            }
            BaseFileItem entity = new BaseFileItem();
            convert2LocalFileItem(it, entity);
            BaseFileSection bs = new BaseFileSection(entity);
            bsList.add(bs);
        }
        return bsList;
    }

    /**
     * Field mapping is left to DataUtils; subclasses can override this hook.
     */
    protected void convert2LocalFileItem(CMFile path, BaseFileItem itemBean) {
        DataUtils.convert2LocalFileItem(path, itemBean);
    }

    /**
     * Returns 0 whatever the type is; setDataType below stores nothing.
     */
    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public void setDataType(int dataType) {

    }
}
