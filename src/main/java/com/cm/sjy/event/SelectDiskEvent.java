/*
 * Carries a chosen disk path; the one-argument constructor leaves isSamba false.
 */
package com.cm.sjy.event;

public class SelectDiskEvent {

    public String path;
    public boolean isSamba = false;

    public SelectDiskEvent(String path) {
        this.path = path;
    }

    public SelectDiskEvent(String path, boolean isSamba) {
        this.path = path;
        this.isSamba = isSamba;
    }
}
