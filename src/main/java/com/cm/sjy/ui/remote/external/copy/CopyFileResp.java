/*
 * Holds the device's reply to the copy-task list request, which CopyFileWindowView parses with
 * Gson. The reply carries pending copy and move counts, paging numbers, a no-storage flag and one
 * ListPathBean per listed entry. The window view reads only fileNum, mvfileNum, isNoStorage and
 * each entry's operationType and status; the other fields are plain properties.
 */
package com.cm.sjy.ui.remote.external.copy;

import java.util.List;

public class CopyFileResp {

    /**
     * Gson leaves primitive fields at 0 or false when the reply omits them, and the window view
     * reads zero counts as no pending tasks.
     */
    private boolean noStorage;
    private int fileNum;
    private int pageNo;

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    private int totalPages;
    private int mvfileNum;
    /**
     * Stays null when the reply has no list; the window view loops over it without a null check,
     * so such a reply ends in the exception its parser catches and logs.
     */
    private List<ListPathBean> listPath;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getMvfileNum() {
        return mvfileNum;
    }

    public void setMvfileNum(int mvfileNum) {
        this.mvfileNum = mvfileNum;
    }

    public List<ListPathBean> getListPath() {
        return listPath;
    }

    public void setListPath(List<ListPathBean> listPath) {
        this.listPath = listPath;
    }

    public boolean isNoStorage() {
        return noStorage;
    }

    public void setNoStorage(boolean noStorage) {
        this.noStorage = noStorage;
    }

    /**
     * One listed task entry. CopyFileWindowView treats operationType 0 as copy and 1 as move, and
     * status 2 as failed; its cancel path uses status 1 for a running task.
     */
    public static class ListPathBean {
        private String name;
        private boolean isFile;
        private int type;
        private int operationType; // COPY = 0;MOVE = 1;
        private boolean isSameDisk;
        private String size;
        private long fileLen;
        private long lastModified;
        private int isCopy;
        private int status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isIsFile() {
            return isFile;
        }

        public void setIsFile(boolean isFile) {
            this.isFile = isFile;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getOperationType() {
            return operationType;
        }

        public void setOperationType(int operationType) {
            this.operationType = operationType;
        }

        public boolean isIsSameDisk() {
            return isSameDisk;
        }

        public void setIsSameDisk(boolean isSameDisk) {
            this.isSameDisk = isSameDisk;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public long getFileLen() {
            return fileLen;
        }

        public void setFileLen(long fileLen) {
            this.fileLen = fileLen;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }

        public int getIsCopy() {
            return isCopy;
        }

        public void setIsCopy(int isCopy) {
            this.isCopy = isCopy;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
