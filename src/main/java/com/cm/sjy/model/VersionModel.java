/*
 * Holds a version-check result: code, name and download address, each with only a getter, plus an
 * update flag that only the app sets.
 */
package com.cm.sjy.model;

import java.io.Serializable;

/**
 * 版本信息 from the version check; update is decided by the app, not sent.
 */
public class VersionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version_code;
    private String version_name;
    private String update_url;
    private boolean update;

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
