/*
 * Serializable group with id, name, member count and member list. The constructor replaces the
 * default list with the caller's list, so gmNum is stored separately and isn't counted from
 * members.
 */
package com.cm.sjy.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类用来当做协议类，而数据操作也使用相同的bean
 *
 */
public class Group implements Serializable {
    public int gId;
    public String gName;
    public int gmNum;
    public List<Member> members = new ArrayList<Member>(1);

    public Group(int id, String name, int num, List<Member> list) {
        this.gId = id;
        this.gName = name;
        this.gmNum = num;
        this.members = list;
    }
}
