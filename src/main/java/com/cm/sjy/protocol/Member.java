/*
 * User record used both as a serializable protocol bean and as a multi-type list item. equals and
 * hashCode use only headImg, markName and accessId, so two members that differ only in permissions
 * or counts are equal. clone gives a shallow copy, and getItemType maps isEmpty to view type 1 and
 * everything else to 0.
 */
package com.cm.sjy.protocol;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.utils.LogUtils;

import java.io.Serializable;

/**
 * 此类用来当做协议类，而数据操作也使用相同的bean
 *
 */
public class Member implements Cloneable, Serializable, MultiItemEntity {

    public String userStore;
    public String accessId;
    public int shareNum;// 上传文件数量
    public String headImg;// 头像
    public String markName;// 昵称
    public long createTime; // 注册时间
    public boolean isAuth = true; // 访问权限 true:可访问,false:不可访问
    public int authExtLink = 1; // 生成外链权限 1:可生成,2:不可生成
    public int exteralDevice; // 远程访问权限 0.拥有远程访问权限，1.兼容旧版本
    public int uploadPermission = 0; // 上传权限 2:禁止用户创建目录 3:禁止上传文件 4:禁止创建目录和上传文件 5.普通用户不能查看其上传文件数量 6.普通用户不能限制其他用户，只能限制自己
    public int familyPhoto; // 家庭相册权限 0拥有家庭相册权限，1.无权限, 3.对家庭相册内的数据只能预览
    public boolean permission; // true 普通用户 false 云主
    public int limitCapacity = 0; // 0表示没有限制

    /**
     * 新增成员页用到，判断是否可添加 true 不可加
     */
    public boolean isEmpty = false;

    /**
     * The exact-class check means a subclass instance never equals a Member; each of the three
     * fields is compared null-safely.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Member member = (Member) o;

        if (headImg != null ? !headImg.equals(member.headImg) : member.headImg != null) return false;
        if (markName != null ? !markName.equals(member.markName) : member.markName != null)
            return false;
        return accessId != null ? accessId.equals(member.accessId) : member.accessId == null;
    }

    /**
     * Combines the same three fields as equals with multiplier 31, treating null as 0, so equal
     * members hash equally.
     */
    @Override
    public int hashCode() {
        int result = headImg != null ? headImg.hashCode() : 0;
        result = 31 * result + (markName != null ? markName.hashCode() : 0);
        result = 31 * result + (accessId != null ? accessId.hashCode() : 0);
        return result;
    }

    /**
     * Member is Cloneable, so super.clone succeeds and returns a shallow copy that shares the
     * String fields; the catch would fall back to returning this same instance.
     */
    public Member clone() {
        Member o = null;
        try {
            o = (Member) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(e.toString());
            o = this;
        }
        return o;
    }

    public Member() {
    }

    /**
     * Sets markName to "" rather than null, and equals treats "" and null as different.
     */
    public Member(String accessId, int shareNum) {
        super();
        this.markName = "";
        this.accessId = accessId;
        this.shareNum = shareNum;
    }

    public Member(String headImg, String markName, String accessId) {
        super();
        this.headImg = headImg;
        this.markName = markName;
        this.accessId = accessId;
    }

    /**
     * Returns 1 for isEmpty placeholder rows and 0 for normal members.
     */
    @Override
    public int getItemType() {
        return isEmpty ? 1 : 0;
    }
}
