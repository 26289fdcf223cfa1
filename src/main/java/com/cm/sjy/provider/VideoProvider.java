/*
 * Reads the device's video entries from MediaStore and turns each row into a VideoBean with a
 * formatted time and a thumbnail path. getList queries newest first by date taken and closes the
 * cursor in every case. getVideoListGroupByDate regroups that list by formatted time while keeping
 * the order. getVideoCount runs the same query but only counts rows. getVideoThumbnail grabs a
 * frame from one file and shrinks it toward 300x300.
 */
package com.cm.sjy.provider;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.cm.sjy.bean.VideoBean;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ThumbnailQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoProvider implements AbstructProvider {

    /**
     * Created once with the context of the first getInstance call; later contexts are ignored.
     */
    private static VideoProvider instance;
    private Context context;

    private VideoProvider() {
    }

    private VideoProvider(Context context) {
        this.context = context;
    }

    public static VideoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoProvider.class) {
                if (instance == null) {
                    instance = new VideoProvider(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns null when there is no context or the query returns no cursor; an exception midway
     * returns the rows built so far.
     */
    @Override
    public List<VideoBean> getList() {
        Cursor cursor = null;
        List<VideoBean> videoList = null;
        try {
            if (context == null) return videoList;
            // Newest first, so later grouping also yields the newest dates first.
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor != null) {
                videoList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Read as int and widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long taken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                    String formatTime = MethodUtils.formatTime(taken);
                    // One thumbnail lookup per row, so the cost grows with the number of videos.
                    String localThumbnails = ThumbnailQuery.queryVideoThumbnailByPath(context, path);
                    VideoBean imageBean = new VideoBean(_id, title, album, artist, displayName, mimeType, path, localThumbnails, size, duration, taken, formatTime);
                    videoList.add(imageBean);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            // Closed in every case, including early returns and exceptions.
            if (cursor != null) cursor.close();
        }
        return videoList;
    }

    /**
     * Returns 0 for no context, no cursor, an empty result or an exception before the count is
     * taken.
     */
    public int getVideoCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            if (context == null) return 0;
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " desc";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor == null) return 0;
            // moveToFirst fails on an empty cursor, leaving count at 0.
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return count;
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }

    //按照日期归类数据
    public List<List<VideoBean>> getVideoListGroupByDate() {
        // Groups by the exact formatTime string: formatted times A, A, B give [[v1, v2], [v3]]; a
        // null list from getList throws, which is caught and gives null.
        try {
            List<List<VideoBean>> groupList = new ArrayList<>();//最终分类的结果集
            List<VideoBean> videoList = getList();//视频全部数据
            LinkedHashMap<String, List<VideoBean>> map = new LinkedHashMap<>();//为保存顺序，采用LinkedHashMap；
            for (VideoBean bean : videoList) {
                String date = bean.getFormatTime();
                // Videos with the same string join one group even when they are not next to each
                // other.
                if (map.containsKey(date)) {
                    map.get(date).add(bean);
                } else {
                    List<VideoBean> list = new ArrayList<>();
                    list.add(bean);
                    map.put(date, list);
                }
            }
            Collection<List<VideoBean>> values = map.values();//取出归类好的数据
            groupList.addAll(values);
            return groupList;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // Reached only after an exception.
        return null;
    }

    /**
     * Returns null when the source can't be read or no frame is available.
     */
    public Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Invalid paths throw IllegalArgumentException, caught below, leaving bitmap null.
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
            if (bitmap != null) {
                int orithinalWeight = bitmap.getWidth();
                int orithinalHeight = bitmap.getHeight();
                // Options only carries the frame size into calculateInSampleSize; nothing is
                // decoded with it.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outWidth = orithinalWeight;
                options.outHeight = orithinalHeight;
                // Sample size is computed against a 300x300 target.
                int inSampleSize = MethodUtils.calculateInSampleSize(options, 300, 300);
                // Both sides are divided by the same factor: a 1920x1080 frame with factor 4
                // becomes 480x270.
                bitmap = Bitmap.createScaledBitmap(bitmap, orithinalWeight / inSampleSize, orithinalHeight / inSampleSize, true);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            LogUtils.e(ex.toString());
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            LogUtils.e(ex.toString());
        } finally {
            try {
                // Released on every path; a failure here is only logged.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.e(ex.toString());
            }
        }
        return bitmap;
    }

}
