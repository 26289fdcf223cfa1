/*
 * Command names for the V3 protocol, kept as interface String constants that Java copies into
 * callers, so changing a value means rebuilding them. Every value here equals its constant name.
 * Some overlap CmdNamesV2 operations under a new suffix, such as relateLabel3 and delRelateLabel3
 * beside relateLabel2 and delRelateLabel2, or createDirs beside createDir. The suffix decides
 * which string is sent, so the right constant must be picked by version.
 */
package com.cm.sjy.protocol;

public interface CmdNamesV3 {

    // 本地登陆接口
    String localUserLogin = "localUserLogin";

    // 本地用户信息接口
    String localUserInfo = "localUserInfo";

    // 本地密码修改接口
    String localPwdModify = "localPwdModify";

    // 本地token校验接口
    String localTokenValid = "localTokenValid";

    // 用户设备登录接口
    String userLoginDev = "userLoginDev";

    // 设置本地AT
    String userSetLocalAt = "userSetLocalAt";

    // 让服务器绑定用户和设备
    String bindUserDeviceInFF = "bindUserDeviceInFF";

    // 创建外链目录列表接口
    String createExternalDirs = "createExternalDirs";

    // 外链目录列表接口
    String getExternalLinkList = "getExternalLinkList";

    // 生成外链接口
    String createExternalLink = "createExternalLink";

    // 取消/关闭外链接口
    String delExternalLink = "delExternalLink";

    // 重新生成外链接口
    String modifyExternalLink = "modifyExternalLink";

    // 外链条目资源列表(文件/目录)接口
    String getExterLinkResList = "getExterLinkResList";

    // 授权外链接口
    String authExtLink = "authExtLink";

    // 开启或关闭访问密码接口
    String setExtLinkUserLimit = "setExtLinkUserLimit";

    // 获取外链文件夹内资源的分享链接接口
    String getLinkDirPath = "getLinkDirPath";

    // 文件移动到个人空间
    String movieFileToPerson = "movieFileToPerson";

    // 文件移动到公共空间
    String movieFileToPub = "movieFileToPub";

    // 创建公共空间目录
    String createPubDir = "createPubDir";

    // 修改公共空间目录
    String modifyPubDirOrFile = "modifyPubDirOrFile";

    // 获取公共空间文件列表
    String getPubFileList = "getPubFileList";

    // 删除公共空间的目录/文件
    String deletePubDirOrFile = "deletePubDirOrFile";

    // 创建分组
    String createPubGroup = "createPubGroup";
    /**
     * No constant from here on has a comment; these nine share createPubGroup's PubGroup naming.
     */
    String modifyPubGroupName = "modifyPubGroupName";
    String getPubGroupList = "getPubGroupList";
    String delPubGroup = "delPubGroup";
    String getPubGroupDetail = "getPubGroupDetail";
    String getPubGroupMemList = "getPubGroupMemList";
    String changePubGroupOwner = "changePubGroupOwner";
    String editPubGroupMember = "editPubGroupMember";
    String delPubGroupMember = "delPubGroupMember";
    String exitPubGroup = "exitPubGroup";
    /**
     * Commands named for copying between personal, public and peripheral locations, and for copy
     * task lists, failures and retry.
     */
    String pubCopyFileToPub = "pubCopyFileToPub";
    String copyPubToPeripheral = "copyPubToPeripheral";
    String copyDeviceToPeripheral = "copyDeviceToPeripheral";
    String copyPeripheralToDevice = "copyPeripheralToDevice";
    String copyPeripheralToPub = "copyPeripheralToPub";
    String copyFileLists = "copyFileLists";
    String copyFileFailLists = "copyFileFailLists";
    String deleteCopyFailLists = "deleteCopyFailLists";
    String cleanCopyFileLists = "cleanCopyFileLists";
    String retryCopyTask = "retryCopyTask";
    /**
     * Plural forms, separate from createDir in CmdNamesV2 and createPubDir above.
     */
    String createDirs = "createDirs";
    String createPubDirs = "createPubDirs";
    String moviePubDirOrFile = "moviePubDirOrFile";
    String getFileInfoForId = "getFileInfoForId";
    /**
     * Six commands named around repeat files and a repeat task.
     */
    String getRepeatFile = "getRepeatFile";
    String deleteRepeatFile = "deleteRepeatFile";
    String getRepeatTaskState = "getRepeatTaskState";
    String startRepeatTaskRM = "startRepeatTaskRM";
    String stopRepeatTaskRM = "stopRepeatTaskRM";
    String repeatTaskRMComplete = "repeatTaskRMComplete";
    String checkRecent = "checkRecent";
    String copyFilesUserToUser = "copyFilesUserToUser";
    /**
     * Version 3 label commands; the version 2 relate and delete variants live in CmdNamesV2.
     */
    String relateLabel3 = "relateLabel3";
    String getLabelListForFileId = "getLabelListForFileId";
    String delRelateLabel3 = "delRelateLabel3";
    String changeFileType = "changeFileType";
    /**
     * A set and clear pair, each sent as its own string.
     */
    String setUpnpMapping = "setUpnpMapping";
    String clearUpnpMapping = "clearUpnpMapping";
    String faceToFaceAuth = "faceToFaceAuth";
    String getVideoList = "getVideoList";
    String getVideoInfo = "getVideoInfo";
    /**
     * Four UrlToPdf commands, covering list, create, delete and retry.
     */
    String getUrlToPdfList = "getUrlToPdfList";
    String createUrlToPdfTask = "createUrlToPdfTask";
    String delUrlToPdfTask = "delUrlToPdfTask";
    String retryUrlToPdfTask = "retryUrlToPdfTask";


}
