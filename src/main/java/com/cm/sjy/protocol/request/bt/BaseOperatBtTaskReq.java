/*
 * Holds an operate code, a vType and a delete-file flag behind plain getters and setters, and
 * declares int constants for callers to choose from; nothing here checks that a stored value
 * matches any constant.
 */
package com.cm.sjy.protocol.request.bt;

public class BaseOperatBtTaskReq {

    /**
     * someDownTask : 1
     * allDownTask : 2
     * delete : 3
     */

    public static final int SOME = 1;
    public static final int ALL = 2;
    public static final int DELETE = 3;


    /**
     * PAUSE and RESUME share the values 1 and 2 with SOME and ALL, and DOWNLOADING_ALL shares 3
     * with DELETE, so a stored int alone does not show which set of constants it came from.
     */
    public static final int PAUSE = 1;
    public static final int RESUME = 2;

    public static final int DOWNLOADING_ALL = 3;


    private int operate;
    private int vType;
    private boolean isDeleteFile;

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public boolean isDeleteFile() {
        return isDeleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        isDeleteFile = deleteFile;
    }
}
