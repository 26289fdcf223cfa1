/*
 * Opens a local file either in an outside app through an ACTION_VIEW intent or, for TIFF files, in
 * the app's own TiffImageShowActivity. previewFile is the entry point: it checks that the file
 * exists, routes TIFFs by size, and hands every other file to openFile. openFile builds the
 * intent's URI by API level and calls PDialogUtil.stopProgress after starting the activity.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.cm.sjy.ui.remote.browser.TiffImageShowActivity;
import com.cm.weixiangji.R;

import java.io.File;

public class CMSystemMethodUtils {
    private static final String TAG = "CMSystemMethodUtils";

    public static void openFile(Context context, File file, String mimeType){
        Intent intent = new Intent();
        //创建 intent跳转页
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        // Up to API 23 a plain file URI is used; on later versions a file URI passed to another
        // app raises FileUriExposedException, so a FileProvider content URI is used with read
        // permission granted to the receiver.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            uri = Uri.fromFile(file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            uri = FileProvider.getUriForFile(context, MethodUtils.getAuthorities(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        LogUtils.i("打开文件："+file.getPath()+",mimeType: "+mimeType);
        intent.setDataAndType(uri, StringUtils.isEmptyOrNull(mimeType)?"*/*":mimeType);
        context.startActivity(intent);
        PDialogUtil.stopProgress();
    }

    public static void previewFile(Context context, File file) {
        // Any exception, such as ActivityNotFoundException when no app handles the type, is only
        // logged.
        try {
            if (!com.blankj.utilcode.util.FileUtils.isFileExists(file)){
                MethodUtils.showToast(context, MethodUtils.getString(R.string.file_not_exist));
                return;
            }

            if (!StringUtils.isEmpty(file.getAbsolutePath()) && (file.getName().toLowerCase().endsWith(".tif") || file.getName().toLowerCase().endsWith(".tiff"))){
                // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; larger TIFFs get a toast and
                // go to an outside viewer.
                if (file.length() > 100L * 1024 * 1024){
                    MethodUtils.showToast(context, MethodUtils.getString(R.string._cannot_preview_file));
                    openFile(context, file, MethodUtils.getMimeType(file));
                }else {
                    TiffImageShowActivity.startActivity(context, file.getAbsolutePath());
                }
                return;
            }
            openFile(context, file, MethodUtils.getMimeType(file));
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }
}
