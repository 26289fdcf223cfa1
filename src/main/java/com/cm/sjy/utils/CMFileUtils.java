package com.cm.sjy.utils;

import android.content.Context;
import android.os.Environment;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具: the app's folders on the phone storage and file helpers shared by the lists.
 */
public class CMFileUtils {

    private static final String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /** 用户可见的目录 */
    public static final String SDPATH_SHOW = SDPATH + WorkApp.DIR_NAME_SHOW + File.separator;
    /** 隐藏目录 */
    public static final String SDPATH_HIDE = SDPATH + WorkApp.DIR_NAME_HIDE + File.separator;
    /** 下载目录 */
    public static final String SDPATH_SHOW_DOWNLOAD = SDPATH_SHOW + "download" + File.separator;
    /** 通讯录备份文件, %1$s is the time of the backup */
    public static final String SDPATH_BACK_UP_CONTACT = SDPATH_HIDE + "contact" + File.separator + "contact_%1$s.vcf";
    /** 广告图片 */
    public static final String SDPATH_AD = SDPATH_HIDE + "ad" + File.separator;
    /** 临时文件 */
    public static final String SDPATH_CACHE_TEMP = SDPATH_HIDE + "temp" + File.separator;
    /** keeps the media scanner out of the temporary files */
    public static final String SDPATH_CACHE_TEMP_NOMEDIA = SDPATH_CACHE_TEMP + ".nomedia";
    /** 预览缓存 */
    public static final String SDPATH_CACHE_PREVIEW = SDPATH_HIDE + "preview" + File.separator;
    /** heic 转 jpg 的缓存 */
    public static final String SDPATH_CACHE_HEICTOJPG = SDPATH_HIDE + "heictojpg" + File.separator;
    /** 拍照临时目录 */
    public static final String SDPATH_DCIM_TEMP = SDPATH + Environment.DIRECTORY_DCIM + File.separator + WorkApp.DIR_NAME_SHOW + File.separator;
    /** 图形验证码 */
    public static final String IMAGE_CODE_DIR = SDPATH_HIDE + "imagecode" + File.separator;
    /** 日志 */
    public static final String LOG_PATH = SDPATH_HIDE + "log" + File.separator;
    /** 微信接收的图片视频 / 文件 */
    public static final String WECHAT_DIR_MEDIA = SDPATH + "tencent" + File.separator + "MicroMsg" + File.separator + "WeiXin" + File.separator;
    public static final String WECHAT_DIR_FILE = SDPATH + "tencent" + File.separator + "MicroMsg" + File.separator + "Download" + File.separator;

    /** 文件分类: 图片和视频 / 音频 / 其他 */
    private static final int FILE_TYPE_MEDIA = 1;
    private static final int FILE_TYPE_AUDIO = 2;
    private static final int FILE_TYPE_OTHER = 3;

    /**
     * A file at path with the given length, and (when an md5 is given) that md5.
     */
    public static boolean checkIsSameFile(long length, String path, String md5) {
        if (StringUtils.isEmptyOrNull(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() != length) {
            return false;
        }
        if (StringUtils.isEmptyOrNull(md5)) {
            return true;
        }
        try {
            return md5.equalsIgnoreCase(org.xutils.common.util.MD5.md5(file));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 复制前检查: runs the copy when the device can take it (online, disk ready); otherwise the
     * check has shown why not.
     */
    public static void checkCopyAction(Context context, Runnable action) {
        if (CMDeviceUtils.checkDeviceStatus(context)) {
            action.run();
        }
    }

    /**
     * 移动前检查: as checkCopyAction.
     */
    public static void checkMoveAction(Context context, Runnable action) {
        if (CMDeviceUtils.checkDeviceStatus(context)) {
            action.run();
        }
    }

    /**
     * 容量: used of total, e.g. "12 GB/32 GB".
     */
    public static String formatCapacity(long freeCapacity, long totalCapacity) {
        return MethodUtils.getString(R.string.disk_use_space, CMConvertUtils.byte2FitMemorySize(totalCapacity - freeCapacity)
                + "/" + CMConvertUtils.byte2FitMemorySize(totalCapacity));
    }

    public static String formatFileSize(long size) {
        return CMConvertUtils.byte2FitMemorySize(size);
    }

    /**
     * 文件描述: size and time of a file, the time of a folder.
     */
    public static String getFileDes(AbsFileItem item) {
        return getFileDes(item, item.createTime > 0 ? item.createTime : item.lastModified);
    }

    /**
     * 文件描述 with the given time.
     */
    public static String getFileDes(AbsFileItem item, long time) {
        String date = MethodUtils.formatCurrentTime5(time);
        if (item.isFile) {
            return item.getSize() + "  " + date;
        }
        return date;
    }

    /**
     * Name and extension: "a.txt" gives {"a", "txt"}, "a" gives {"a", ""}.
     */
    public static String[] getFileExtensionAndName(String fileName) {
        if (fileName == null) {
            return new String[]{"", ""};
        }
        int index = fileName.lastIndexOf('.');
        if (index <= 0 || index == fileName.length() - 1) {
            return new String[]{fileName, ""};
        }
        return new String[]{fileName.substring(0, index), fileName.substring(index + 1)};
    }

    /**
     * 浏览分类 of a file: pictures and videos are browsed together, audio together, the rest
     * together.
     */
    public static int getFileType(AbsFileItem item) {
        String mimeType = item.getMime_type();
        if (mimeType.startsWith(Constants.MimeType.IMAGE_KEY) || mimeType.startsWith(Constants.MimeType.VIDEO_KEY)) {
            return FILE_TYPE_MEDIA;
        }
        if (mimeType.startsWith(Constants.MimeType.AUDIO_KEY)) {
            return FILE_TYPE_AUDIO;
        }
        return FILE_TYPE_OTHER;
    }

    /**
     * 可在App内预览: pictures, videos, audio, text, pdf and office documents.
     */
    public static boolean isCanPreview(String mimeType) {
        if (StringUtils.isEmptyOrNull(mimeType)) {
            return false;
        }
        return mimeType.startsWith(Constants.MimeType.IMAGE_KEY)
                || mimeType.startsWith(Constants.MimeType.VIDEO_KEY)
                || mimeType.startsWith(Constants.MimeType.AUDIO_KEY)
                || mimeType.startsWith("text/")
                || mimeType.equals(Constants.MimeType.pdf)
                || mimeType.equals(Constants.MimeType.doc)
                || mimeType.equals(Constants.MimeType.docx)
                || mimeType.equals(Constants.MimeType.xls)
                || mimeType.equals(Constants.MimeType.xlsx)
                || mimeType.equals(Constants.MimeType.ppt)
                || mimeType.equals(Constants.MimeType.pptx);
    }

    /**
     * 文件名不合法: empty, only dots, or holding one of \ / : * ? " < > |.
     */
    public static boolean isInValidFileName(String name) {
        if (name == null || name.trim().isEmpty() || name.replace(".", "").trim().isEmpty()) {
            return true;
        }
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * 本地文件: a path of an existing file on the phone (not a web address).
     */
    public static boolean isLocal(String path) {
        if (StringUtils.isEmptyOrNull(path) || path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
            return false;
        }
        return new File(path).exists();
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith(Constants.MimeType.VIDEO_KEY);
    }
}
