/*
 * One share target row in a multi-type list; getItemType tells the three kinds apart. images and
 * userIds hold one entry per member, in the same order.
 */
package com.cm.sjy.ui.share.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.protocol.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对象:所有用户(gid -2)、用户组(1)或单个用户(-1)
 */
public class AppShareModel implements MultiItemEntity {

    public String name;
    public String desc;
    /**
     * -2: 所有用户; 用户组为组id; 单个用户为 -1
     */
    public int gid = -1;
    /**
     * 头像地址,用户组为各成员头像
     */
    public List<String> images = new ArrayList<>();
    /**
     * 分享到的用户 accessId
     */
    public List<String> userIds = new ArrayList<>();

    /**
     * Defaults to -2, the all-users kind made by the no-argument constructor.
     */
    private int itemType = -2;

    /**
     * 所有用户
     */
    public AppShareModel() {
    }

    /**
     * 用户组
     */
    public AppShareModel(List<Member> members) {
        // The group constructor sets neither name nor gid, so the caller must fill them in.
        // members must not be null.
        itemType = 1;
        for (Member member : members) {
            images.add(member.headImg);
            userIds.add(member.accessId);
        }
    }

    /**
     * 单个用户
     */
    public AppShareModel(Member member) {
        itemType = -1;
        name = member.markName;
        images.add(member.headImg);
        userIds.add(member.accessId);
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
