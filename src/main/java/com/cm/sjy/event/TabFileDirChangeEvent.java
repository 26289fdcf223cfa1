/*
 * Carries the name and id of a directory tab change.
 */
package com.cm.sjy.event;

/**
 * 创建一个 目录 时的索引列表
 */
public class TabFileDirChangeEvent {

    public String fileName;
    public String dirId;
    public TabFileDirChangeEvent(String fileName, String dirId) {
        this.fileName = fileName;
        this.dirId = dirId;
    }
}
