/*
 * Builds the URLs used to fetch files and thumbnails from a device and attaches them to file
 * items. LAN URLs are assembled from the IP, ports and ids held by WorkApp.getDeviceModel(). WAN
 * URLs are produced by WXJDeviceHttpConfigs.getImagesUrl from a parameter map and then rewritten
 * into getFile variants that differ only in the _isSmall value. Items on USB storage and BT task
 * results are wrapped in a temporary BaseFileItem so they can go through the same WAN path. For
 * items on the phone itself, thumbSmallUrl reuses the image's own path or looks up a stored video
 * thumbnail.
 */
package com.cm.sjy.utils;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.bt.BtTaskBean;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.http.WXJDeviceHttpConfigs;

import java.util.HashMap;

public class CMFileUrlUtils {

    /**
     * 局域网
     *
     * @param fileName
     * @param baseFileItem
     * @return
     */
    public static String getThumbSmallUrl$Lan(String fileName, BaseFileItem baseFileItem) {
        // When the device serves thumbnails through getFile, the small thumbnail is the file URL
        // with _isSmall=1; otherwise a static /public/<name>.jpg path is used.
        if (CMDeviceUtils.usedThumbFromGetFile() && baseFileItem != null) {
            return getFileUrl$Lan(baseFileItem) + "&_isSmall=1";
        }
        // without an md5, the thumbnail is named after the file id
        if (baseFileItem != null && StringUtils.isNullOrEmpty(baseFileItem.fileMd5)) {
            // Example: id 42 with fileCatetory 1 gives "public42.jpg", and any other category
            // gives "42.jpg"; with a non-empty md5 the caller's fileName is kept.
            if (baseFileItem.fileCatetory == 1) {
                fileName = "public" + baseFileItem.getFileId();
            } else {
                fileName = "" + baseFileItem.getFileId();
            }
        }
        // Integer.parseInt rejects a non-numeric small-image port with a NumberFormatException
        // that this method does not catch.
        String url = "http://" + WorkApp.getDeviceModel().getDeviceLocationIp() +
                ":" + Integer.parseInt(WorkApp.getDeviceModel().getDeviceSmallImagePort())
                + "/public/" + fileName + ".jpg";
        return url;

    }

    public static String getEncodedFileUrl$Lan(String url) {
        return WXJDeviceHttpConfigs.encodeUrl(url);
    }

    public static String getFileUrl$Lan(BaseFileItem baseFileItem) {
        // accessId takes the item's owner id when it is non-empty, otherwise the device access id.
        // A groupId of 1 or more appends its own parameter, e.g. category 2 with group 5 gives
        // "&fileCatetory=2&groupId=5". Values are joined unencoded, and a null fileMd5 becomes
        // "null".
        String url = "http://" + WorkApp.getDeviceModel().getDeviceLocationIp() +
                ":" + WorkApp.getDeviceModel().getFilePort()
                + "/getFile?fileId=" + baseFileItem.id
                + "&fileMd5=" + baseFileItem.fileMd5
                + "&accessId=" + (baseFileItem.owerId != null && !TextUtils.isEmpty(baseFileItem.owerId) ? baseFileItem.owerId : WorkApp.getDeviceModel().getAccessId())
                + "&fileCatetory=" + (baseFileItem.groupId < 1 ? baseFileItem.fileCatetory : (baseFileItem.fileCatetory + "&groupId=" + baseFileItem.groupId))
                + "&deviceId=" + WorkApp.getDeviceModel().getDeviceId();
        return url ;
    }


    public static String getThumbBigUrl$Lan(BaseFileItem baseFileItem) {
        return getFileUrl$Lan(baseFileItem) + "&_isSmall=3";
    }


    public static void setEncodedUrl$Wan(BaseFileItem item) {
        // Regular device files use storageType "0"; the USB and BT helpers below pass "1".
        setEncodedUrl$Wan(item, "0");
    }

    public static void setEncodedUsbUrl$Wan(ExternalFileItem item) {
        // The temporary item carries only the owner, name and path, so no md5 or file id is set
        // before the WAN URLs are built.
        BaseFileItem bt = new BaseFileItem();

        bt.owerId = WorkApp.getDeviceModel().getAccessId();
        bt.name = item.name;
        bt.filePath = item.filePath;
        setEncodedUrl$Wan(bt, "1");
        item.setUrl$Wan(bt.thumbSmallUrl$Wan, bt.thumbBigUrl$Wan, bt.fileUrl$Wan);

    }

    public static void setEncodedUsbUrl$Wan(BtTaskBean bean) {

        BaseFileItem bt = new BaseFileItem();

        bt.owerId = WorkApp.getDeviceModel().getAccessId();
        bt.name = bean.getFileName();
        // Save directory and file name are joined with no separator added between them.
        bt.filePath = bean.getSaveDir() + bt.name;
        setEncodedUrl$Wan(bt, "1");
        // Only the file URL is copied back; the two thumbnail URLs built on the temporary item are
        // dropped.
        bean.setFileUrl$Wan(bt.getFileUrl$Wan());
    }

    public static void setEncodedUrl$Wan(BaseFileItem baseFileItem, String storageType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("_deviceId", WorkApp.getDeviceModel().getDeviceId());
        hashMap.put("_isSmall", "1");
        hashMap.put("_accessId", baseFileItem.owerId);
        hashMap.put("_realName", baseFileItem.name);
        // Concatenating with "" turns a null md5 or path into the text "null" in the request.
        hashMap.put("_imgName", baseFileItem.fileMd5 + "");
        hashMap.put("_filePath", baseFileItem.filePath + "");

        hashMap.put("_fileCatetory", baseFileItem.fileCatetory + "");

        if (baseFileItem.groupId >= 1) {
            hashMap.put("_groupId", baseFileItem.groupId + "");
        }

        // Items opened through an external share send the share id and code, and replace _deviceId
        // with the share's device.
        if (baseFileItem.isInExLink()) {
            hashMap.put("_exLinkShareId", baseFileItem.exLinkShareId);
            hashMap.put("_exLinkShareCode", baseFileItem.exLinkShareCode + "");
            hashMap.put("_deviceId", baseFileItem.exLinkDeviceId);
        }

        hashMap.put("_isUsb", "0");
        hashMap.put("storageType", storageType);
        hashMap.put("deviceType", "2");
        if (baseFileItem.id > 0) {
            hashMap.put("_fileId", baseFileItem.id + "");
        }

        String url = WXJDeviceHttpConfigs.getImagesUrl(hashMap);
        // String.replace changes every occurrence, and if the generated URL lacks "getImages" or
        // "_isSmall=1" the derived strings keep those parts unchanged; the original getImages URL
        // stays at _isSmall=1.
        String replace = url.replace("getImages", "getFile");
        String replace4Small = replace.replace("_isSmall=1", "_isSmall=2");
        String replace4Big = replace.replace("_isSmall=1", "_isSmall=3");

        // Arguments go in the order: getImages URL, getFile URL with _isSmall=3, getFile URL with
        // _isSmall=2.
        baseFileItem.setUrl$Wan(url, replace4Big, replace4Small);
    }

    /**
     * 小图：
     * 1 视频 本地图片
     * 2 图片 标准图片
     *
     * @return
     */
    public static AbsFileItem thumbSmallUrl(AbsFileItem absFileItem, boolean isList) {
        // Only LocalFileItem instances are changed, and only when isList is true; every other item
        // is returned untouched.
        if (absFileItem instanceof LocalFileItem) {
            //小图
            if (!isList) {
                return absFileItem;
            }
            /**
             *  String thumbSmallUrl$Lan,thumbSmallUrl$Wan,thumbSmallUrl$Local,thumbBigUrl$Local,fileUrl$Local 都是一样的
             */
            if (absFileItem.mime_type.contains("image/")) {
                if (StringUtils.isEmptyOrNull(absFileItem.fileUrl$Local)) {
                    return absFileItem;
                }
                // For a local image the file itself serves as every thumbnail, so all four fields
                // get its path.
                String url = absFileItem.fileUrl$Local;
                absFileItem.thumbSmallUrl$Lan = url;
                absFileItem.thumbSmallUrl$Wan = url;
                absFileItem.thumbSmallUrl$Local = url;
                absFileItem.thumbBigUrl$Local = url;
            } else if (absFileItem.mime_type.contains("video/")) {
                if (StringUtils.isEmptyOrNull(absFileItem.fileUrl$Local)) {
                    return absFileItem;
                }
                // If the media table has no record for this path, the thumbnail fields are left as
                // they were.
                XPhoto phoneVideo = WXJLocalMediaTableHelper.getInstance().findVideo(absFileItem.fileUrl$Local);
                if (phoneVideo != null) {
                    String small = phoneVideo.getThumb_path();
                    absFileItem.thumbSmallUrl$Lan = small;
                    absFileItem.thumbSmallUrl$Wan = small;
                    absFileItem.thumbSmallUrl$Local = small;
                    absFileItem.thumbBigUrl$Local = small;

                }
            }
        }
        return absFileItem;
    }


}
