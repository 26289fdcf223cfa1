/*
 * Holds a group name and a member list, both public and set once by the constructor.
 */
package com.cm.sjy.protocol.request.Share;

import java.util.List;

public class CreateGroupReq {

    public String name;
    public List<String> members;

    public CreateGroupReq(String name, List<String> members) {
        this.name = name;
        this.members = members;
    }
}
