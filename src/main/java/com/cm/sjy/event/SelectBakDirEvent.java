/*
 * Signal with no payload, reporting the choice of a backup directory.
 */
package com.cm.sjy.event;

/**
 * 此处的操作，是，预览界面那里能选择备份的目录
 */
public class SelectBakDirEvent {

    public SelectBakDirEvent() {
    }
}
