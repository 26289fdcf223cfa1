package com.cm.sjy.ui.webtopdf.model;

import java.io.Serializable;

/**
 * One URL-to-PDF task of the device. A new task not yet sent has id -1. Status 1 is success,
 * 3 is failure; any other value means the device is still converting.
 */
public class WebToPDFModel implements Serializable {

    private int id = -1;
    private String title;
    private String url;
    private int status;
    private boolean isSupportJS = true;
    private int fileId;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSupportJS() {
        return isSupportJS;
    }

    public int getFileId() {
        return fileId;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isError() {
        return status == 3;
    }

    public boolean isRunning() {
        return !isSuccess() && !isError();
    }

    /**
     * Two models are the same task when their ids match, so a polled task replaces its row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WebToPDFModel)) {
            return false;
        }
        return id == ((WebToPDFModel) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
