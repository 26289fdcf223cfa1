package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 导出进度: code 1 with how many files of all are exported so far; otherwise the error in info.
 */
public class ExportFileResponse {
    private int code;
    private String info;
    private ExportFileDataEntity data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public ExportFileDataEntity getData() {
        return data;
    }

    public static class ExportFileDataEntity implements Serializable {
        private static final long serialVersionUID = 1L;

        private int current;
        private int total;

        public int getCurrent() {
            return current;
        }

        public int getTotal() {
            return total;
        }
    }
}
