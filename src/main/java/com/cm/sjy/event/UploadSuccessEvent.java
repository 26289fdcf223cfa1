/*
 * Carries the number of uploads that succeeded.
 */
package com.cm.sjy.event;

public class UploadSuccessEvent {

    public int count;

    public UploadSuccessEvent(int count) {
        this.count = count;
    }
}
