/*
 * Full request URLs, each made by appending "<command>.json" to
 * WXJDeviceHttpConfigs.URL.BASE_USER_URL. Each segment matches a command name in CmdNamesV2, for
 * example "createGroup.json" for createGroup. Every URL, including getDeviceInfo2, uses the same
 * user base. Each value is computed once, when V2Url is initialised, and won't follow later
 * changes to the base.
 */
package com.cm.sjy.protocol;

import com.cm.sjy.http.WXJDeviceHttpConfigs;

/*******************************************************************************
 * @类名:
 * @功能: V2版本url地址
 ******************************************************************************/
public interface V2Url {
    /**
     * 创建用户组
     */
    String createGroup = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "createGroup.json";
    String updateGroupName = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "updateGroupName.json";
    String delGroup = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "delGroup.json";
    String getGroupList = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getGroupList.json";
    String getGroupMembers = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getGroupMembers.json";
    String addGroupMember = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "addGroupMember.json";
    String delGroupMember = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "delGroupMember.json";
    String getUserShareAndGroupInfo = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getUserShareAndGroupInfo.json";
    String setUserAlias = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "setUserAlias.json";
    String getV2UserList = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getV2UserList.json";
    String getChooseUserList = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getChooseUserList.json";
    String getShareUserList = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getShareUserList.json";


    /**
     * Shared-file listing and sharing endpoints, under the same user base as the group calls
     * above.
     */
    String getShareFile = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getShareFile.json";

    String getUserShareFile = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getUserShareFile.json";
    String shareFileToUsers = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "shareFileToUsers.json";

    String shareFileToAll = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "shareFileToAll.json";
    String shareFileToCancel = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "shareFileToCancel.json";
    String getShareUserAndGroupList = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getShareUserAndGroupList.json";
    String getDeviceInfo2 = WXJDeviceHttpConfigs.URL.BASE_USER_URL + "getDeviceInfo2.json";

}
