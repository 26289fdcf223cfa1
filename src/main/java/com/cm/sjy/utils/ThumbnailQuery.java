package com.cm.sjy.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 视频缩略图 the media store keeps for a video on the phone.
 */
public class ThumbnailQuery {

    /**
     * The path of the video's thumbnail, or null when the media store has none.
     */
    public static String queryVideoThumbnailByPath(Context context, String path) {
        String[] projection = {MediaStore.Video.Media._ID};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long id = cursor.getLong(0);
            try (Cursor thumb = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{String.valueOf(id)}, null)) {
                if (thumb != null && thumb.moveToFirst()) {
                    return thumb.getString(0);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }
}
