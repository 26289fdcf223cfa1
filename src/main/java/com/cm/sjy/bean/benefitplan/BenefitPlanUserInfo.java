/*
 * Holds a user's display name and avatar value for the dividend plan, filled either by the
 * two-argument constructor or by the setters after the empty one.
 */
package com.cm.sjy.bean.benefitplan;

import java.io.Serializable;

/**
 * 分红计划用户基本信息['名字']和头像['url']
 */

public class BenefitPlanUserInfo implements Serializable{
    private String wx_user_name;
    private String wx_avatar;

    public String getWx_user_name() {
        return wx_user_name;
    }

    public void setWx_user_name(String wx_user_name) {
        this.wx_user_name = wx_user_name;
    }

    public String getWx_avatar() {
        return wx_avatar;
    }

    public void setWx_avatar(String wx_avatar) {
        this.wx_avatar = wx_avatar;
    }

    public BenefitPlanUserInfo(String wx_user_name, String wx_avatar) {
        this.wx_user_name = wx_user_name;
        this.wx_avatar = wx_avatar;
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public BenefitPlanUserInfo() {
    }
}
