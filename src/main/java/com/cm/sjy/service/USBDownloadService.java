/*
 * Walks a USB disk or SD card on the device, page by page, and returns every entry below a
 * starting item as one flat list of ExternalFileSection objects. getAllChildFile asks for a folder
 * by its filePath and gets pages of 100. dataType picks the SD or USB-disk command.
 * convertResponse2ListPathEntity copies each DirFileEntity field by field into an
 * ExternalFileItem. The method then calls itself for each subfolder and for the next page. Like
 * the share walk, recursive calls share taskId and the synchronized dirCount, and the item counts
 * add up as the walk goes.
 */
package com.cm.sjy.service;

import android.text.TextUtils;

import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.section.ExternalFileSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.wxj.GetUDiskPathReq;
import com.cm.sjy.protocol.wxj.GetUDiskPathResponse;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class USBDownloadService implements IDownloadService<ExternalFileSection, ExternalFileItem> {

    private int dirCount = 0;
    /**
     * Taken from the first item that has isTop and stamped onto every child found after that.
     */
    public String taskId;
    public USBDownloadService() {
    }
    // 1是U盘，2是SD存储卡
    int dataType = 1;

    public USBDownloadService(int dataType) {
        this.dataType = dataType;
    }

    public synchronized int getDirCount() {
        return dirCount;
    }

    private synchronized void addDirCount(int dirCount) {
        this.dirCount += dirCount;
    }


    public void getChildFileAndDir(List<ExternalFileSection> list, ExternalFileItem topBaseFileSection) {
        if (list != null && list.size() > 0) {
            int fileCount = 0;
            for (ExternalFileSection externalFileSection : list) {
                if (externalFileSection.t.isFile) {
                    fileCount++;
                }
            }
            topBaseFileSection.childCount += list.size();
            topBaseFileSection.childFileCount += fileCount;
        }
    }

    /**
     * Returns the page's entries, then each folder's subtree, then later pages. Returns null if
     * the JSON does not parse, and what was collected so far on any Throwable. The safe flag is
     * only passed on to recursive calls and is never put into the request.
     */
    @Override
    public List<ExternalFileSection> getAllChildFile(int page, ExternalFileItem topBaseFileSection, boolean safe) {

        if(topBaseFileSection.isTop){
            taskId = topBaseFileSection.taskId;
        }
        List<ExternalFileSection>  externalFileSectionList = new ArrayList<>();
        try {
            // The folder is named by its filePath and the page number; no offset is set, unlike
            // the share listing.
            GetUDiskPathReq getUDiskPathReq = new GetUDiskPathReq(topBaseFileSection.filePath,page);
            getUDiskPathReq.pageSize= 100;
            String json = null;
            if(dataType==2){
                json = DeviceCmdAgent.getSDPathBySync(getUDiskPathReq);
            }else {
                json = DeviceCmdAgent.getUDiskPathBySync(getUDiskPathReq);
            }
            int totalPages = 0;


            // A null or empty reply returns an empty list.
            if (json != null && !TextUtils.isEmpty(json)) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing "totalPages" gives 0, which stops the walk to further pages.
                    totalPages = jsonObject.optInt("totalPages");
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    LogUtils.e("json数据解析异常");
                    return null;
                }
                GetUDiskPathResponse responseData = null;
                try {
                    responseData = GsonUtils.createGson().fromJson(json, GetUDiskPathResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("json数据解析异常");
                    return null;
                }
                if (responseData == null) {
                    LogUtils.e("responseData = null");
                    return null;
                }
                List<ExternalFileSection> list = convertResponse2ListPathEntity(responseData);
                if (list != null && list.size() > 0) {
                    for (ExternalFileSection baseFileSection : list) {
                        baseFileSection.t.parentUUId = topBaseFileSection.uuid;
                        // Children take this item's uuid as parent, and a path made of the parent
                        // path, "/" and the parent name.
                        baseFileSection.t.path = topBaseFileSection.path + "/" + topBaseFileSection.name;
                        baseFileSection.t.taskId = taskId;
                    }
                    externalFileSectionList.addAll(list);
                    getChildFileAndDir(list, topBaseFileSection);
                }
                // Each folder adds 1 to dirCount and is walked from page 1. Its subtree counts
                // into the current item, so the totals include all descendants, not only direct
                // children.
                for (ExternalFileSection baseFileSection : list) {
                    if (!baseFileSection.t.isFile) {
                        addDirCount(1);
                        List<ExternalFileSection> childSections = getAllChildFile(1, baseFileSection.t, safe);
                        if (null != childSections && childSections.size() > 0) {
                            externalFileSectionList.addAll(childSections);
                            getChildFileAndDir(childSections, topBaseFileSection);
                        }
                    }
                }
                // The next page counts into the same item inside its own call, so it is only
                // merged into the list here.
                if (page < totalPages) {
                    List<ExternalFileSection> childSections = getAllChildFile(page + 1, topBaseFileSection, safe);
                    if (null != childSections && childSections.size() > 0) {
                        externalFileSectionList.addAll(childSections);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return externalFileSectionList;

    }



    protected List<ExternalFileSection> convertResponse2ListPathEntity(GetUDiskPathResponse responseData) {
        List<GetUDiskPathResponse.DirFileEntity> list = responseData.getListPath();
        List<ExternalFileSection> bsList = new ArrayList<>();
        for (GetUDiskPathResponse.DirFileEntity it : list) {
            ExternalFileItem item  = new ExternalFileItem();
            item.name = it.name;
            item.filePath = it.filePath;
            item.isFile = it.isFile;
            item.lastModified= it.lastModified;
            // createTime takes the lastModified value, so both show the same time.
            item.createTime = it.lastModified;
            item.fileLen = it.fileLen;
            // The import flag of the entity is stored as importStatus.
            item.importStatus = it.isImport;
            item.parent = it.parent;
            item.isDevice = it.isDevice;
            item.freeCapacity = it.freeCapacity;
            item.totalCapacity = it.totalCapacity;
            item.setFileUrl$Lan(it.url$LAN);

            ExternalFileSection bs = new ExternalFileSection(item);
            bsList.add(bs);
        }
        return bsList;
    }

    /**
     * Returns the value set by the constructor or setDataType; it picks the command on later
     * calls.
     */
    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
