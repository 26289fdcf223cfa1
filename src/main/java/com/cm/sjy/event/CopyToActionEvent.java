/*
 * Carries a copy request. The constructor sets only the item ids and the disk serial, and the
 * other fields are assigned afterwards. saveDirId, targetId, groupId and actionType start at -1,
 * and hasCode starts at 0.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.ClassficationBean;

import java.util.List;

public class CopyToActionEvent {
    public int hasCode = 0;
    public List<Integer> ids;
    public String diskSerial;
    public int saveDirId = -1;
    public int targetId = -1;
    public int groupId = -1;
    public List<String> fileNames;
    public SMoveEvent moveEvent;
    public int actionType = -1;
    public String path;//系统跳转文件夹列表需要的
    public ClassficationBean classficationBean;

    public CopyToActionEvent(List<Integer> ids, String diskSerial) {
        this.ids = ids;
        this.diskSerial = diskSerial;
    }


}
