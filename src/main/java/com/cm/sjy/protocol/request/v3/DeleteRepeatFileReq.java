/*
 * The outer list is set in one call. Each model identifies itself by its record id alone, so
 * collections treat two models for the same record as one whatever their file ids.
 */
package com.cm.sjy.protocol.request.v3;

import java.util.List;

/**
 * 删除重复文件: per duplicate record, the ids of its files to delete.
 */
public class DeleteRepeatFileReq {
    private List<DeleteRepeatFileModel> deleteFiles;

    public void setDeleteFiles(List<DeleteRepeatFileModel> deleteFiles) {
        this.deleteFiles = deleteFiles;
    }

    /**
     * 一条重复记录 (equal when the record id is)
     */
    public static class DeleteRepeatFileModel {
        private int id;
        private List<Integer> fileIds;

        public void setId(int id) {
            this.id = id;
        }

        public List<Integer> getFileIds() {
            return fileIds;
        }

        public void setFileIds(List<Integer> fileIds) {
            this.fileIds = fileIds;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the record id only and ignores fileIds, so contains() or a set finds the
            // record even when its file list differs.
            return o instanceof DeleteRepeatFileModel && ((DeleteRepeatFileModel) o).id == id;
        }

        @Override
        public int hashCode() {
            // The id itself is the hash, which stays consistent with equals.
            return id;
        }
    }
}
