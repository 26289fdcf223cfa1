package com.cm.sjy.ui.users.v3;

import com.cm.sjy.protocol.Member;

import java.util.ArrayList;

/**
 * Posted (sticky) after a member's remark name or groups were saved, with the member as edited
 * and the member's group names.
 */
public class RefreshUserInfoEvent {
    private Member member;
    private ArrayList<String> group;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public ArrayList<String> getGroup() {
        return group;
    }

    public void setGroup(ArrayList<String> group) {
        this.group = group;
    }
}
