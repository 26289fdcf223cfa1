/*
 * Event payload pairing a group id with a member list, shaped like the add event but not
 * Serializable.
 */
package com.cm.sjy.ui.users;

import com.cm.sjy.protocol.Member;

import java.util.List;

public class DGMSuccessEvent {
    public int gId;
    public List<Member> mMembers;
    public DGMSuccessEvent(int gId, List<Member> members) {
        this.gId = gId;
        this.mMembers = members;
    }
}
