/*
 * Request listing the entries to import, each an ImportFile that pairs a path with a
 * file-or-folder flag; deviceType starts at 1 and diskSerial stays null until assigned.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;
import java.util.List;

/**
 * 导入文件(夹)请求
 */
public class ImportMoreFileReq implements Serializable {
    private static final long serialVersionUID = 7734046908701144764L;

    // 设备类型，默认是1
    public int deviceType = 1;

    // 盘序列号
    public String diskSerial;

    public List<ImportFile> fileNames;

    public ImportMoreFileReq(List<ImportFile> fileNames) {
        this.fileNames = fileNames;
    }

    public static class ImportFile {
        public boolean isFile;
        public String filePath;

        public ImportFile(boolean isFile, String filePath) {
            this.isFile = isFile;
            this.filePath = filePath;
        }

        /**
         * Shorthand that marks the path as a file by passing true to the two-argument constructor.
         */
        public ImportFile(String filePath) {
            this(true,filePath);
        }
    }
}
