/*
 * Event payload that wraps a single Group in a public field.
 */
package com.cm.sjy.ui.users;

import com.cm.sjy.protocol.Group;

public class GroupInfoEvent {
 public   Group mGroup;

    public GroupInfoEvent(Group group) {
        mGroup = group;
    }
}
