/*
 * Holds the credentials and details obtained after opening an external link, stored in the xUtils
 * table "user_exlink" with cacheId as key. ExternalLinkDeviceCmdAgent reads its userId and
 * deviceId to send requests as the link owner.
 */
package com.cm.sjy.ui.exlink.model;

import com.cm.sjy.base.WorkApp;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//登录 外链后获取到accessId 和token 令牌
@Table(name = "user_exlink")
public class ExLinkTokenModel implements Serializable {
    //唯一id
    @Column(name = "id", isId = true)
    public int cacheId;

    /**
     * Takes WorkApp.accessId as it stands when the object is created.
     */
    @Column(name = "accessId", property = "NOT NULL")
    public String accessId = WorkApp.accessId;
    @Column(name = "dcsCookie")
    public String dcsCookie;
    @Column(name = "deviceToken")
    public String deviceToken;
    @Column(name = "title")
    public String title;
    @Column(name = "userId")
    public String userId;
    @Column(name = "shareId")
    public String shareId;
    @Column(name = "extractedCode")
    public boolean extractedCode = false;
    @Column(name = "reportCount")
    public int reportCount = 0;
    @Column(name = "deviceId")
    public String deviceId;
    public CMExLink cmExLink;
    @Column(name = "")
    public String userNickname = "";
    @Column(name = "createDate")
    public long createdDate = 0;
    @Column(name = "link")
    public String exLink_link = "";
    @Column(name = "access")
    public boolean exLink_access = true;
    @Column(name = "code")
    public String exLink_code = "";

    @Column(name = "modelTime")
    public long modeTime = 0;
    @Column(name = "json")
    public String json;
    public int code = 1;  //返回标识
    public String info = "";  //若出点问题  那么返回错误信息

    public long errorTime = 0;
}
