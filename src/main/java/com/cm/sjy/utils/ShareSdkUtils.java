package com.cm.sjy.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.bean.activity.WebParamBean;
import com.cm.weixiangji.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 分享到微信/朋友圈/QQ
 */
public class ShareSdkUtils {

    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";

    /**
     * The share platforms keep no sign-in of the user (every share asks the platform app), so at
     * logout there is nothing of them to clear.
     */
    public static void logout(Context context) {
        LogUtils.i("ShareSdkUtils", "logout: no share account kept");
    }

    /**
     * 分享文件 to the platform's app (fileType 1: a picture, shown with its thumbnail); a toast
     * tells when that app is not on the phone.
     */
    public static void shareFile(ComponentActivity context, String filePath, String thumbPath, int fileType, SHARE_MEDIA platform) {
        File file = new File(filePath);
        Uri uri = FileUtils.getFileUri(context, file, null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(fileType == 1 ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(platform == SHARE_MEDIA.QQ ? PACKAGE_QQ : PACKAGE_WEIXIN);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            MethodUtils.showToast(context, R.string.send_failure);
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 邀请分享: the page of the invitation to WeChat.
     */
    public static void shareInvite(FragmentActivity activity, WebParamBean.Param param) {
        if (param == null || StringUtils.isEmptyOrNull(param.getUrl())) {
            return;
        }
        UMWeb web = new UMWeb(param.getUrl());
        web.setTitle(param.getTitle());
        web.setDescription(param.getDesc());
        UMImage image = new UMImage(activity, R.drawable.logo);
        image.compressFormat = Bitmap.CompressFormat.PNG;
        web.setThumb(image);
        new ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).share();
    }
}
