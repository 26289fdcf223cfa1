/*
 * Command names are sent as plain strings and grouped under section comments that name the service
 * or port. As interface fields they are compile-time constants that Java copies into calling
 * classes, so changing a value means rebuilding those callers. Each value equals its constant
 * name, except getLabelList, whose value is "getLabelList2". Several operations exist in numbered
 * variants, such as getDeviceInfo2 and getDeviceInfo3 or getFileFromClassForDate2 and
 * getFileFromClassForDate3. Each variant is a separate string, so use the exact constant rather
 * than a similar name.
 */
package com.cm.sjy.protocol;

public interface CmdNamesV2 {

    // 2200服务请求
    String bindWeixin = "bindWeixin"; // 绑定微信
    String unbindWeixin = "unbindWeixin";// 解除微信绑定
    String reboot = "reboot"; // 重启设备
    /**
     * This constant and updateVersion have no description; they sit with the 2200 service
     * requests.
     */
    String getFormatDiskStatus = "getFormatDiskStatus";
    String updateVersion = "updateVersion";

    // WXJUserServiceV2
    String hc_register = "hc_register"; // 注册
    String hc_isPhoneExists = "hc_isPhoneExists"; // 注册-验证手机号是否存在
    String hc_randomCode = "hc_randomCode"; // 注册-获取随机验证码
    String hc_resetPwd = "hc_resetPwd"; // 重置密码
    String hc_updateUser = "hc_updateUser"; // 更新用户信息

    // WXJFileServerCenterV2
    String getDeviceInfo3 = "getDeviceInfo3"; // 获取设备信息
    String getSourceListPathForDate2 = "getSourceListPathForDate2"; // 获取时间轴
    String recoveryFiles = "recoveryFiles"; // 恢复文件
    String editOrAddGroups = "editOrAddGroups"; // 添加归类
    String getFileFromClassForDate3 = "getFileFromClassForDate3"; // 根据归类获取文件
    String getDeviceInfo2 = "getDeviceInfo2"; // 获取设备信息
    String getAllGroupList = "getAllGroupList"; // 获取所有设备归类列表
    String getDateOfSource2 = "getDateOfSource2"; // 获取应用源时间轴
    String movieFiles = "movieFiles"; // 移动文件到获取分类
    String getDateOfFileList2 = "getDateOfFileList2"; // 获取日期文件列表2
    String shareFileToAll = "shareFileToAll"; // 共享文件给所有用户
    String shareFileToCancel = "shareFileToCancel"; // 取消共享
    String shareFileToUsers = "shareFileToUsers"; // 共享文件给多个用户
    String getSambPath = "getSambPath"; // 获取sambPath
    String getDirPath = "getDirPath"; // 获取目录结构
    /**
     * A different string from getDirPath, so the two are separate commands.
     */
    String getDirPathForIds = "getDirPathForIds";
    String getRecycleList = "getRecycleList"; // 获取回收站列表
    String getRecycleTotal = "getRecycleTotal"; // 获取回收站接口

    // WXJFileServerV2
    String findFile2 = "findFile2"; // 文件列表查询
    String deleteFile = "deleteFile"; // 删除文件
    String createDir = "createDir"; // 文件创建目录
    String modifyFile2 = "modifyFile2"; // 修改文件信息
    String getFileShareUserList = "getFileShareUserList"; // 文件共享者列表
    String findFileForType = "findFileForType"; // 标签文件搜索新接口
    String getListPathForDate = "getListPathForDate"; // 获取时间轴列表接口
    String getNewDirPath = "getNewDirPath"; // 获取目录
    String findCollectFile = "findCollectFile"; // 获取收藏文件列表
    String getFileFromClassForDate2 = "getFileFromClassForDate2"; // 根据类型获取新接口
    String getFileDirPath = "getFileDirPath"; // 获取某个文件目录树
    String getDocFileForDate = "getDocFileForDate"; // 根据时间时间搜索共享文件标签
    String deleteRecycleFile = "deleteRecycleFile"; // 删除文件接口
    String getDocForType = "getDocForType"; // 根据标签获取文件列表接口
    String getDateFilePath = "getDateFilePath";// 获取根据日期获取文件列表接口
    String setUserAlias = "setUserAlias"; // 设置用户备注名
    String getExternalDevice2 = "getExternalDevice2"; // 获取用户信息
    String getV2UserList = "getV2UserList"; // 获取用户列表接口
    String getShareUserList = "getShareUserList"; // 获取文件共享的用户列表接口
    String getShareFile = "getShareFile"; // 获取分享给我共享文件列表接口
    String getUserShareFile = "getUserShareFile"; // 获取我共享的文件列表接口
    String findShareFile = "findShareFile"; // 根据日期搜索共享文件标签接口
    String getFilePathForLabel2 = "getFilePathForLabel2";// 搜索标签列表接口
    String getUserShareFilesForDir = "getUserShareFilesForDir";// 根据目录获取共享文件列表接口
    String createGroup = "createGroup";// 创建用户组
    String delGroup = "delGroup";// 删除用户组
    String getGroupList = "getGroupList";// 获取用户组列表
    String getGroupListByUser = "getGroupListByUser";// 获取指定用户所在的分组列表
    String updateGroupName = "updateGroupName";// 修改分组名称
    String getShareUserAndGroupList = "getShareUserAndGroupList";// 获取文件共享目标列表(包括用户与组)
    String getGroupMembers = "getGroupMembers";// 获取组内成员列表
    String addGroupMember = "addGroupMember";// 添加用户组成员群
    String delGroupMember = "delGroupMember";// 删除用户组成员群
    String getUserShareAndGroupInfo = "getUserShareAndGroupInfo";// 获取用户组共享信息
    String getChooseUserList = "getChooseUserList";// 移动文件获取用户列表接口
    String ignoreFile = "ignoreFile";// 标记文件忽略
    String findDocFile = "findDocFile";// 查询文档文件
    String findLabel = "findLabel";// 文件标签列表
    String findLabelFile = "findLabelFile";// 标签下的文件查询
    String relateLabel2 = "relateLabel2";// 关联标签
    String delRelateLabel2 = "delRelateLabel2";// 删除关联标签
    /**
     * The value is "getLabelList2", not the constant's name, so any code using getLabelList sends
     * the numbered command.
     */
    String getLabelList = "getLabelList2";// 获取标签列表
    String modifyDir = "modifyDir";// 修改目录
    /**
     * Both the name and the value start with a capital letter; keep the case exactly as written.
     */
    String MyLove2 = "MyLove2";// 用户扫码账号互联

    // 8390服务请求
    String oneKeyDelete = "oneKeyDelete"; // 一键删除
    String getPhotoBadandRepeat = "getPhotoBadandRepeat"; // 照片修复与重复文件
    /**
     * No description; it sits with the 8390 service requests.
     */
    String deleteDirOrFile = "deleteDirOrFile";

    // 2200扫码登录
    String scanLogin = "scanLogin";
    /**
     * scanLoginToast and cancelScan belong to the 2200 scan-login section along with scanLogin.
     */
    String scanLoginToast = "scanLoginToast";
    String cancelScan = "cancelScan";

    // WXJFileServerCenterV2
    String cancelUploadTaskV2 = "cancelUploadTaskV2"; // 取消上传任务

    /**
     * These four commands follow the second WXJFileServerCenterV2 heading and have no section
     * comment of their own.
     */
    String authorExteral = "authorExteral"; // 设备授权
    String authorFamilyPhoto = "authorFamilyPhoto"; // 家庭相册授权
    String setAuthorFamilyPhotoAndRemark = "setAuthorFamilyPhotoAndRemark"; // 设备上传权限中对授权家庭相册和备注进行设置
    String userSetUploadPermission = "userSetUploadPermission"; // 管理员禁止用户上传权限

}
