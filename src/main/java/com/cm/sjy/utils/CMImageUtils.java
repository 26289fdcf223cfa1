package com.cm.sjy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.weixiangji.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片: thumbnails of file rows, decoding and saving bitmaps.
 */
public class CMImageUtils {

    /**
     * 文件行的图标: the thumbnail of a picture or video, the icon of its kind for other files and
     * the folder icon for folders.
     */
    public static void displayImg(ImageView imageView, AbsFileItem item) {
        if (imageView == null || item == null) {
            return;
        }
        if (!item.isFile) {
            imageView.setImageResource(R.drawable.type_folder);
            return;
        }
        String mimeType = item.getMime_type();
        if (mimeType.startsWith(Constants.MimeType.IMAGE_KEY) || mimeType.startsWith(Constants.MimeType.VIDEO_KEY)) {
            WorkApp.finalBitmap.display(imageView, item.getThumbSmallUrl(), item, true);
        } else {
            imageView.setImageResource(CMExtensionUtils.getInstance().getDrawableIdV2(mimeType, MethodUtils.getExtensionUpper("" + item.name)));
        }
    }

    /**
     * 传输列表的图标: a file still on the phone shows from the phone, others as displayImg.
     */
    public static void displayImgTransfer(ImageView imageView, AbsFileItem item) {
        if (imageView == null || item == null) {
            return;
        }
        String mimeType = item.getMime_type();
        if (item.isFile && (mimeType.startsWith(Constants.MimeType.IMAGE_KEY) || mimeType.startsWith(Constants.MimeType.VIDEO_KEY))
                && CMFileUtils.isLocal(item.getThumbSmallUrl())) {
            WorkApp.finalBitmap.displayForPhotoListItem(imageView, item.getThumbSmallUrl(), item, false);
            return;
        }
        displayImg(imageView, item);
    }

    /**
     * The picture at path decoded no larger than needed for width × height (null when it is not a
     * picture).
     */
    public static Bitmap getThumbImg(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a JPEG at path.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }
    }
}
