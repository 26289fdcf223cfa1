/*
 * Serializable event payload pairing a group id with the member list it concerns; both public
 * fields are mutable.
 */
package com.cm.sjy.ui.users;

import com.cm.sjy.protocol.Member;

import java.io.Serializable;
import java.util.List;

//通知添加用户成功
public class AGMSuccessEvent implements Serializable {
    public int gId;
    public List<Member> mMembers;

    public AGMSuccessEvent(int gId, List<Member> members) {
        this.gId = gId;
        this.mMembers = members;
    }
}
