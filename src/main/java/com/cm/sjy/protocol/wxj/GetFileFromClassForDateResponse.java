/*
 * Serializable paged response giving a total file count, the current page number and the page
 * count, plus a list of groups. Each group carries its own file count and a list of path entries
 * whose type, ListPathEntity, is nested in GetFileListFromClassProtocolResponse. All values are
 * set and read through plain getters and setters, with no check that the counts match the list
 * sizes.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;
import java.util.List;

public class GetFileFromClassForDateResponse implements Serializable {

    private static final long serialVersionUID = 1307364765968982063L;

    private int fileNum;
    private int pageNo;
    private int totalPages;

    private List<ListLevel0Entity> listPath;

    public int getFileNum() {
        return fileNum;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<ListLevel0Entity> getListPath() {
        return listPath;
    }

    public void setListPath(List<ListLevel0Entity> listPath) {
        this.listPath = listPath;
    }

    /**
     * Must stay Serializable: the outer response holds a list of these, and Java serialization of
     * the outer object fails on any element that is not serializable.
     */
    public static class ListLevel0Entity implements Serializable {

        private int fileNum;
        private List<GetFileListFromClassProtocolResponse.ListPathEntity> list;


        public int getFileNum() {
            return fileNum;
        }

        public void setFileNum(int fileNum) {
            this.fileNum = fileNum;
        }

        public List<GetFileListFromClassProtocolResponse.ListPathEntity> getList() {
            return list;
        }

        public void setList(List<GetFileListFromClassProtocolResponse.ListPathEntity> list) {
            this.list = list;
        }

    }
}
