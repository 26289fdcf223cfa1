/*
 * Request to start a repeated-file task, carrying a repeat type code, a serial number string, a
 * select type and a list of AddRepeatFileReq directory entries. All four are set through plain
 * setters.
 */
package com.cm.sjy.protocol.request.v3;

import com.cm.sjy.bean.repeatfile.AddRepeatFileReq;

import java.util.List;

public class StartRepeatTaskRMReq {
    private int repeatType;
    private String serialNo;
    /**
     * Starts at -1 rather than the int default of 0, so an unset select type differs from a zero
     * value.
     */
    private int selectType = -1;

    private List<AddRepeatFileReq> dirs;

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public List<AddRepeatFileReq> getDirs() {
        return dirs;
    }

    public void setDirs(List<AddRepeatFileReq> dirs) {
        this.dirs = dirs;
    }
}
