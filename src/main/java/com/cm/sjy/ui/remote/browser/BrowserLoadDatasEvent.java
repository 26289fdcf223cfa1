/*
 * Carries one load result for the browser: the protocol files, the display items, their sections
 * and which entry to show. The setters return the same instance so a result can be built in one
 * chained expression, and getters expose the same lists.
 */
package com.cm.sjy.ui.remote.browser;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.protocol.CMFile;

import java.util.ArrayList;
import java.util.List;

public class BrowserLoadDatasEvent {
    /**
     * Time tag passed at construction; it stays 0 when the no-argument constructor is used.
     */
    long TAG_TIME = 0;
    /**
     * Each list starts empty rather than null, so readers get an empty list until a setter
     * replaces it.
     */
    List<CMFile> cmFiles = new ArrayList<>();
    List<BaseFileItem> fileItems = new ArrayList<>();
    List<BaseFileSection> fileSections = new ArrayList<>();
    /**
     * -1 means no display position has been set.
     */
    int displayIndex = -1;

    public BrowserLoadDatasEvent(long TAG_TIME) {
        this.TAG_TIME = TAG_TIME;
    }

    public BrowserLoadDatasEvent() {
    }

    public BrowserLoadDatasEvent setFileSections(List<BaseFileSection> fileSections) {
        this.fileSections = fileSections;
        return this;
    }

    public BrowserLoadDatasEvent setFileItems(List<BaseFileItem> fileItems) {
        this.fileItems = fileItems;
        return this;
    }

    public BrowserLoadDatasEvent setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
        return this;
    }

    public List<CMFile> getCmFiles() {
        return cmFiles;
    }

    public BrowserLoadDatasEvent setCmFiles(List<CMFile> cmFiles) {
        this.cmFiles = cmFiles;
        return this;
    }

    public List<BaseFileSection> getFileSections() {
        return fileSections;
    }

    public List<BaseFileItem> getFileItems() {
        return fileItems;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    public long getTAG_TIME() {
        return TAG_TIME;
    }
}
