/*
 * Holds one serializable page of failed move/copy results: paging counters, a file count, and the
 * list of failed entries. Each entry carries its name, source and target paths, a repeat count, a
 * source type, an operation id, a fail code and a group name. The adapter reads these getters to
 * build its rows. getParentFileName derives a display folder name from the target path and caches
 * it in a public field.
 */
package com.cm.sjy.ui.remote.external.copy;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MoveCopyFileErrorListResponse implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -6875867588308381891L;

    private int totalPages;
    private int pageNo;
    private int fileNum;
    private List<ListPathBean> listPath;

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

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

    public List<ListPathBean> getListPath() {
        return listPath;
    }

    public void setListPath(List<ListPathBean> listPath) {
        this.listPath = listPath;
    }

    public static class ListPathBean implements Serializable {
        private String name;
        private String sourceFile;
        private String tagFile;
        private int num;
        private int type;
        private long curOperId;
        private int failcode;
        private int operationType;
        private String groupName;
        /**
         * Acts as a lazily filled cache for getParentFileName, where an empty string means it has
         * not been resolved yet. Because the field is public, a caller can preset it to skip the
         * derivation.
         */
        public String mParentFileName = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSourceFile() {
            return sourceFile;
        }

        public void setSourceFile(String sourceFile) {
            this.sourceFile = sourceFile;
        }

        public String getTagFile() {
            return tagFile;
        }

        public void setTagFile(String tagFile) {
            this.tagFile = tagFile;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getCurOperId() {
            return curOperId;
        }

        public void setCurOperId(long curOperId) {
            this.curOperId = curOperId;
        }

        public int getFailcode() {
            return failcode;
        }

        public void setFailcode(int failcode) {
            this.failcode = failcode;
        }

        public int getOperationType() {
            return operationType;
        }

        public void setOperationType(int operationType) {
            this.operationType = operationType;
        }

        public String getGroupName() {
            // A null or empty group name is normalised to "" and stored, so callers formatting the
            // label never receive null.
            if (StringUtils.isEmptyOrNull(groupName)) groupName = "";
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getParentFileName() {
            // Resolution runs only while the cache is empty and a target path exists. If the
            // derived name comes out empty, the next call tries again.
            if (StringUtils.isEmptyOrNull(mParentFileName) && !StringUtils.isEmptyOrNull(tagFile)) {
                try {
                    File file = new File(tagFile);
                    File parentFile = file.getParentFile();
                    mParentFileName = parentFile.getName();
                    // Only parent folder names containing WorkApp.accessId are mapped to a disk
                    // name. For example, a target of D/photocomb/F/x.jpg, where F contains the id,
                    // becomes the name of the disk whose path is D. Any other folder name is
                    // returned as it is.
                    if (mParentFileName.contains(WorkApp.accessId)) {
                        List<DiskInfoBean> mDatas = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
                        if (mDatas != null) {
                            for (DiskInfoBean dib : mDatas) {
                                System.out.println("11======" + parentFile.getAbsolutePath());
                                System.out.println("22======" + dib.getPath() + "/photocomb/" + mParentFileName);
                                // The loop does not stop at a match, so if several disks match,
                                // the last one sets the name.
                                if (parentFile.getAbsolutePath().equals(dib.getPath() + "/photocomb/" + mParentFileName)) {
                                    mParentFileName = dib.getName();
                                }
                            }
                        }
                    }

                } catch (Throwable e) {
                    // Any failure, such as a target with no parent, is printed. The method then
                    // returns whatever mParentFileName holds at that point.
                    e.printStackTrace();
                }
            }
            return mParentFileName;
        }
    }
}
