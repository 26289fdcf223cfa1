/*
 * Downloads one contact-backup record into a new local file whose path is built from the current
 * time. It first creates the target file, then builds a file-list entry from the record and the
 * device's access id. On LAN it takes the record's own URL; otherwise it has WXJDeviceHttpConfigs
 * build a WAN URL and appends a command parameter. It passes the URL through NettyP2PService and
 * hands it, the local path and the callback to HttpBus. Failures are only logged: when the file
 * cannot be made or an exception is thrown, this method makes no call on the callback.
 */
package com.cm.sjy.utils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DownloadCallback;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;

import java.io.File;

public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getSimpleName();

public void downLoadFile(GetBakDataResponse.BakListEntity bakListEntity, DownloadCallback netCallback) {
        try {
            //---下载路径解析
            String format_yyyyMMddHHmmss = MethodUtils.format_yyyyMMddHHmmss(System.currentTimeMillis());
            // The formatted current time fills the placeholder in the contact-backup path
            // template.
            String sdPathBackUpContactPath = String.format(CMFileUtils.SDPATH_BACK_UP_CONTACT, format_yyyyMMddHHmmss);
            File file = new File(sdPathBackUpContactPath);
            com.blankj.utilcode.util.FileUtils.createOrExistsFile(file);
            String backUpPath = file.getAbsolutePath();
            // The result of createOrExistsFile is not checked directly; this existence test
            // catches a failed create and returns before any network call.
            if (!com.blankj.utilcode.util.FileUtils.isFileExists(backUpPath)) {
                LogUtils.e(TAG, "downLoadFile 文件错误");
                return;
            }
            //----文件名称
            String fileName = bakListEntity.getFileName();
            String path = bakListEntity.getFilePath();

            //-----文件路径
            GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity = new GetFileListFromClassProtocolResponse.ListPathEntity();
            String accessId = WorkApp.getDeviceModel().getAccessId();
            listPathEntity.setOwer(accessId);
            listPathEntity.setName(fileName);
            listPathEntity.setFilePath(path);
            //如果不是局域网，使用外网下载路径
            String fileUrl = listPathEntity.getFileUrl();
            if (WorkApp.getNetworkStatus() == MethodUtils.Wifi_NetWork_LAN) {
                fileUrl = bakListEntity.getUrl();
            } else {
                // setFileUrlWAN fills in the entity's URL from its owner, name and path, and the
                // backup command name is then appended as an extra parameter.
                WXJDeviceHttpConfigs.setFileUrlWAN(listPathEntity);//设置文件完整路径地址---外网
                fileUrl = listPathEntity.getFileUrl() + "&_cmdName=BakDownload";
            }
            // Applied on both the LAN and WAN paths, so every download URL goes through the P2P
            // check before the request is made.
            fileUrl = NettyP2PService.checkP2pToHttpUrlHasNoConnectDevice(fileUrl);
            NetParams netParams = new NetParams(fileUrl);
            HttpBus.getInstance().downLoadFile(netParams, backUpPath, netCallback);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
