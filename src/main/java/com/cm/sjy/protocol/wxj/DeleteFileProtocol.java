/*
 * The file paths to delete, kept as the very list the caller passed.
 */
package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 删除外接存储上的文件 (by path)
 */
public class DeleteFileProtocol {
    private List<String> fileNames;

    public DeleteFileProtocol(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
