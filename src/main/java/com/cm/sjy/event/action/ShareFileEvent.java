/*
 * Wraps a list of access id strings, keeping the reference passed in.
 */
package com.cm.sjy.event.action;

import java.util.List;

public class ShareFileEvent {

    public List<String> accessIds;

    public ShareFileEvent(List<String> accessIds) {
        this.accessIds = accessIds;
    }
}
