/*
 * Keeps the app's local media table in step with the Android MediaStore image and video
 * collections, and builds thumbnails for new entries. insertLocal rebuilds the table from scratch
 * and dealUpdateMedia compares it with the current MediaStore contents. Both hold the same write
 * lock, so they never overlap. Both refill the shared WorkApp.workApp.listToDeal queue with XPhoto
 * entries that need a thumbnail. saveMediaThumbPath must run after one of them, since it drains
 * that queue through saveThumb and writes each new thumbnail path back to the table. The remaining
 * methods read the MediaStore thumbnail tables, list all system media newest first, or delete
 * MediaStore rows by file path.
 */
package com.cm.sjy.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.provider.VideoProvider;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.CMImageUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.TimeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 相册帮助类
 */
public class AlbumHelper {
    /**
     * Log tag, used by saveThumb when an entry has no mime type.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Application context taken from WorkApp.workApp. It supplies the content resolver and is
     * where thumbnails are saved.
     */
    private final Context context;
    private final ContentResolver cr;

    /**
     * Created on the first call to getHelper; later calls reuse the same object.
     */
    private static AlbumHelper instance;

    /**
     * 读写锁,让 insertLocal() 与 dealUpdateMedia() 互斥执行
     */
    private ReadWriteLock rwlock = new ReentrantReadWriteLock();

    /**
     * Private so instances come only from getHelper. WorkApp.workApp must already be set, or
     * getContentResolver is called on null.
     */
    private AlbumHelper() {
        context = WorkApp.workApp;
        cr = context.getContentResolver();
    }

    /**
     * 获取Helper,始终返回全局唯一实例
     */
    public static AlbumHelper getHelper() {
        // Created lazily on first use; every later call returns the stored instance.
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * 如果系统的创建时间是0,则获取文件时间来修正
     */
    private long checkTime(String filePath, long createTime) {
        // Correction only happens when MediaStore reported 0 and a path is present. The file's
        // lastModified (milliseconds) replaces it. If the file is missing, the time stays 0.
        // Errors from the file check are printed and the original value is kept.
        if (createTime == 0 && !StringUtils.isEmptyOrNull(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    createTime = file.lastModified();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Whatever time results, corrected or not, is passed through TimeHelper.checkTime and that
        // result is returned.
        return TimeHelper.checkTime(createTime);
    }

    /**
     * 获取本地相册
     */
    public void insertLocal() {
        LogUtils.d("insertLocal 增加读写锁前!!!");
        // Held across the whole rebuild so dealUpdateMedia cannot run against a half-rebuilt
        // table. The finally block releases it even when the rebuild fails.
        rwlock.writeLock().lock();
        LogUtils.d("insertLocal 增加读写锁后!!!");

        Cursor cursor = null;
        try {

            // Errors here are only printed, so the rebuild can stop partway. The outer finally
            // still closes the cursor and unlocks.
            try {
                // 每次进入,都删除一下db表,然后重新存储
                List<WXJLocalMediaBean> oldList = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).findAll();
                if (oldList != null && oldList.size() > 0) {
                    for (WXJLocalMediaBean wxjLocalMediaBean : oldList) {
                        WorkApp.getWXJMediaDb().delete(wxjLocalMediaBean);
                    }
                }
                WorkApp.workApp.listToDeal.clear();
                List<WXJLocalMediaBean> dataList = new ArrayList<>();
                //视频

                final String[] videoField = new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media._ID
                };
                // Newest DATE_TAKEN first. moveToFirst below is false for an empty or null result,
                // which skips the loop.
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoField, null, null, MediaStore.Video.Media.DATE_TAKEN + " desc");

                if (cursor != null && cursor.moveToFirst()) {
                    // Indexes for the three main columns are resolved once. _ID and BUCKET_ID are
                    // resolved again on each row.
                    int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    int _fileName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                    do {
                        WXJLocalMediaBean mediaBean = new WXJLocalMediaBean();

                        String imgPath = cursor.getString(_file_path);
                        String fileName = cursor.getString(_fileName);
                        long img_time = cursor.getLong(_file_time);
                        // A zero DATE_TAKEN is replaced by the file's modification time before it
                        // is stored.
                        img_time = checkTime(imgPath, img_time);
                        mediaBean.setImg_path(imgPath);
                        mediaBean.setImg_name(fileName);
                        mediaBean.setImg_time(img_time);
                        mediaBean.setMimeType("video/*");
                        mediaBean.setLocal_id(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        mediaBean.setBucket_id(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)));

                        dataList.add(mediaBean);

                        //辅助存本地相册
                        XPhoto xPhoto = new XPhoto();
                        xPhoto.setFile_path(imgPath);
                        xPhoto.setCreate_time(img_time);
                        xPhoto.setFile_name(fileName);
                        xPhoto.setMimeType("video/*");
                        WorkApp.workApp.listToDeal.add(xPhoto);
                    } while (cursor.moveToNext());
                    // Closed and nulled so the variable can take the image cursor. This also stops
                    // finally from closing the video cursor a second time.
                    cursor.close();
                    cursor = null;
                }
                //查询图片

                final String[] imageField = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_ID
                };
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageField, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");

                if (cursor != null && cursor.moveToFirst()) {
                    int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int _fileName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                    do {
                        WXJLocalMediaBean mediaBean = new WXJLocalMediaBean();

                        String imgPath = cursor.getString(_file_path);
                        String fileName = cursor.getString(_fileName);
                        long img_time = cursor.getLong(_file_time);
                        // Logs each image's path and raw DATE_TAKEN before the zero-time
                        // correction.
                        LogUtils.e("path:" + imgPath + " taken:" + img_time);
                        img_time = checkTime(imgPath, img_time);
                        mediaBean.setImg_path(imgPath);
                        mediaBean.setImg_name(fileName);
                        mediaBean.setImg_time(img_time);
                        mediaBean.setMimeType("image/*");
                        mediaBean.setLocal_id(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                        mediaBean.setBucket_id(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));


                        dataList.add(mediaBean);

                        //辅助存本地相册
                        XPhoto xPhoto = new XPhoto();
                        xPhoto.setFile_path(imgPath);
                        xPhoto.setCreate_time(img_time);
                        xPhoto.setFile_name(fileName);
                        xPhoto.setMimeType("image/*");
                        WorkApp.workApp.listToDeal.add(xPhoto);
                    } while (cursor.moveToNext());
                }

                // Saved in one batch only when something was found. With no media on the device,
                // the table stays empty after the deletion above.
                if (dataList.size() > 0) {
                    //获取本地相册文件成功,存入数据库
                    WXJLocalMediaTableHelper.getInstance().save(dataList);
                }
                // The album cache is refreshed even when nothing was saved, so it reflects the
                // now-empty table in that case.
                CacheAlbumHepler.getInstance().refreshCache();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closes the image cursor, or the video cursor if an exception came before it was
            // nulled.
            if (cursor != null) {
                cursor.close();
            }
            LogUtils.d("insertLocal 释放锁前!!!");
            rwlock.writeLock().unlock();
            LogUtils.d("insertLocal 释放锁后!!!");
        }
    }

    /**
     * 读取视频缩略图
     */
    public SparseArray<String> queryVideoThumb() {
        // Maps a video's MediaStore id to its thumbnail file path. The map is empty when nothing
        // matches or the query fails.
        SparseArray<String> result = new SparseArray<>();
        Cursor cursor = null;
        try {
            final String[] videoField = new String[]{
                    MediaStore.Video.Thumbnails.DATA,
                    MediaStore.Video.Thumbnails.VIDEO_ID
            };
            // No selection and no sort order, so every video thumbnail row is read.
            cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoField,
                    null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                int _id = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.VIDEO_ID);
                do {
                    String imgPath = cursor.getString(_file_path);
                    int videoId = cursor.getInt(_id);
                    // Only thumbnails whose file still exists are kept. A repeated video id
                    // overwrites the earlier path. A null DATA value throws here; the catch logs
                    // it and returns the map built so far.
                    if (new File(imgPath).exists()) {
                        result.put(videoId, imgPath);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 读取图片缩略图
     */
    public SparseArray<String> queryImageThumb() {
        // Maps an image's MediaStore id (IMAGE_ID) to its thumbnail path, with the same existence
        // filter and failure behaviour as the video version.
        SparseArray<String> result = new SparseArray<>();
        Cursor cursor = null;
        try {
            final String[] videoField = new String[]{
                    MediaStore.Images.Thumbnails.DATA,
                    MediaStore.Images.Thumbnails.IMAGE_ID
            };
            cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, videoField,
                    null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                int _id = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
                do {
                    String imgPath = cursor.getString(_file_path);
                    int videoId = cursor.getInt(_id);
                    if (new File(imgPath).exists()) {
                        result.put(videoId, imgPath);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询所有的系统相册
     */
    public List<XPhoto> queryAllSystemMedia() {
        // Builds one XPhoto per MediaStore video and image, with a corrected time and any known
        // thumbnail. This does not touch the local table or listToDeal.
        List<XPhoto> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The thumbnail map is built before the video query so each row can look up its
            // thumbnail by _ID.
            SparseArray<String> videoThumb = queryVideoThumb();
            final String[] videoField = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATE_TAKEN
            };
            // Unsorted query; the combined list is ordered once at the end.
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoField, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                do {
                    int photoId = cursor.getInt(id);
                    String path = cursor.getString(_file_path);
                    long img_time = cursor.getLong(_file_time);
                    img_time = checkTime(path, img_time);
                    XPhoto xPhoto = new XPhoto();
                    xPhoto.setFile_path(path);
                    xPhoto.setCreate_time(img_time);
                    xPhoto.setMimeType("video/*");
                    // SparseArray.get gives null for an id with no existing thumbnail, so
                    // thumb_path is null for that entry.
                    xPhoto.setThumb_path(videoThumb.get(photoId));
                    result.add(xPhoto);
                } while (cursor.moveToNext());
                // Closed here; the variable is reused for the image query, and finally closes
                // whichever cursor it holds last.
                cursor.close();
            }
            //查询图片
            SparseArray<String> imageThumb = queryImageThumb();
            final String[] imageField = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_TAKEN
            };
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageField, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                do {
                    int photoId = cursor.getInt(id);
                    String path = cursor.getString(_file_path);
                    long img_time = cursor.getLong(_file_time);
                    img_time = checkTime(path, img_time);
                    XPhoto xPhoto = new XPhoto();
                    xPhoto.setFile_path(path);
                    xPhoto.setCreate_time(img_time);
                    xPhoto.setMimeType("image/*");
                    xPhoto.setThumb_path(imageThumb.get(photoId));
                    result.add(xPhoto);
                } while (cursor.moveToNext());
            }
            // Sorts videos and images together by create time. If an exception comes earlier, the
            // partial list is returned unsorted.
            sortByXPhotoTime(result);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据时间倒序排列所有的xphoto
     */
    private void sortByXPhotoTime(List<XPhoto> result) {
        // Descending order: for lhs time 200 and rhs time 100, dif is 100, value is 1, and -1 is
        // returned, so lhs comes first. Equal times return 0 and keep their relative order.
        Collections.sort(result, new Comparator<XPhoto>() {
            @Override
            public int compare(XPhoto lhs, XPhoto rhs) {
                final long dif = lhs.getCreate_time() - rhs.getCreate_time();
                int value = 0;
                if (dif > 0) {
                    value = 1;
                } else if (dif < 0) {
                    value = -1;
                } else {
                    value = 0;
                }
                return -value;
            }
        });
    }

    /**
     * 当观察者发现有媒体变化,则更新本地相册
     */
    public void dealUpdateMedia() {
        LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁前!!!");
        // Same write lock as insertLocal, so an update from the content observer waits for a
        // running rebuild and vice versa.
        rwlock.writeLock().lock();
        LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后!!!");
        Cursor cursor = null;
        try {
            // The queue is emptied so it only receives items found by this pass.
            WorkApp.workApp.listToDeal.clear();
            List<WXJLocalMediaBean> dataList = new ArrayList<>();
            LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后--构造相册索引--START!!!");
            // Stored rows indexed by file path. Each path seen in MediaStore is removed, so the
            // entries left at the end are those no longer on the device. Example: the table holds
            // A and B, MediaStore has A and C. A is removed from the index, C becomes a new row,
            // and B remains to be deleted.
            HashMap<String, WXJLocalMediaBean> queryImgSystemID = WXJLocalMediaTableHelper.getInstance().queryImgSystemID();
            LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后--构造相册索引--END!!!");
            //查询视频
            final String[] videoField = new String[]{
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_ID
            };
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoField,
                    null,
                    null, MediaStore.Video.Media.DATE_TAKEN + " desc");

            if (cursor != null && cursor.moveToFirst()) {
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int _fileName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);
                do {
                    String imgPath = cursor.getString(_file_path);
                    String fileName = cursor.getString(_fileName);
                    long img_time = cursor.getLong(_file_time);
                    img_time = checkTime(imgPath, img_time);
                    //辅助存本地相册
                    XPhoto xPhoto = new XPhoto();
                    xPhoto.setFile_path(imgPath);
                    xPhoto.setCreate_time(img_time);
                    xPhoto.setFile_name(fileName);
                    xPhoto.setMimeType("video/*");

                    // Known path: the stored row is kept and only checked for a missing thumbnail.
                    if (queryImgSystemID.containsKey(imgPath)) {
                        //图片之前存在,把该图片从需要在数据库中删除的集合中移除
                        String thumbPath = queryImgSystemID.get(imgPath).getImg_thumb_path();
                        queryImgSystemID.remove(imgPath);
                        // The stored row has no thumbnail yet, so it is queued with an empty thumb
                        // path. saveThumb then regenerates the thumbnail instead of leaving the
                        // entry without one.
                        if (StringUtils.isEmptyOrNull(thumbPath)) {
                            //处理异常,数据库以前是有该路径的,但是并没有生成thumbPath.导致列表中的图片统一处于生成中...
                            xPhoto.setThumb_path("");
                            WorkApp.workApp.listToDeal.add(xPhoto);
                        }
                    } else {
                        //添加图片到列表中
                        int localId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                        //添加到处理列表,不进入以上条件,就说明是需要特殊处理的
                        dataList.add(addToListToDeal(imgPath, fileName, img_time, "video/*", localId, bucketId));
                        //注意,这里的处理时,需要占用存储内部存缩略图的空间.
                        WorkApp.workApp.listToDeal.add(xPhoto);
                    }
                } while (cursor.moveToNext());
                // Closed and nulled before the image query, as in insertLocal.
                cursor.close();
                cursor = null;
            }
            LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后--视频查询结束!!!");
            //查询图片

            final String[] imageField = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID
            };
            // Image pass with the same known/new/missing-thumbnail rules as the video pass.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageField, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后--图片查询完毕---正在检测!!!");

            if (cursor != null && cursor.moveToFirst()) {
                int _file_path = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int _fileName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int _file_time = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                do {
                    String imgPath = cursor.getString(_file_path);
                    String fileName = cursor.getString(_fileName);
                    long img_time = cursor.getLong(_file_time);
                    img_time = checkTime(imgPath, img_time);
                    //辅助存本地相册
                    XPhoto xPhoto = new XPhoto();
                    xPhoto.setFile_path(imgPath);
                    xPhoto.setCreate_time(img_time);
                    xPhoto.setFile_name(fileName);
                    xPhoto.setMimeType("image/*");
                    if (queryImgSystemID.containsKey(imgPath)) {
                        //图片之前存在,把该图片从需要在数据库中删除的集合中移除
                        String thumbPath = queryImgSystemID.get(imgPath).getImg_thumb_path();
                        queryImgSystemID.remove(imgPath);
                        if (StringUtils.isEmptyOrNull(thumbPath)) {
                            //处理异常,数据库以前是有该路径的,但是并没有生成thumbPath.导致列表中的图片统一处于生成中...
                            xPhoto.setThumb_path("");
                            WorkApp.workApp.listToDeal.add(xPhoto);
                        }
                    } else {
                        //添加图片到列表中
                        int localId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                        //添加到处理列表,不进入以上条件,就说明是需要特殊处理的
                        dataList.add(addToListToDeal(imgPath, fileName, img_time, "image/*", localId, bucketId));
                        //注意,这里的处理时,需要占用存储内部存缩略图的空间.
                        WorkApp.workApp.listToDeal.add(xPhoto);
                    }
                } while (cursor.moveToNext());

            }
            LogUtils.d("CMContentObserver---dealUpdateMedia 增加读写锁后--图片结束!!!" + dataList.size());
            // Only new paths are inserted; rows that already existed are not rewritten.
            if (dataList.size() > 0) {
                //插入新的图片
                WXJLocalMediaTableHelper.getInstance().save(dataList);
            }
            // Thumbnail files are deleted before the rows, while the beans that hold their paths
            // still describe stored records.
            if (queryImgSystemID.size() > 0) {
                // 剩下的记录在系统相册中已不存在,先删除缩略图,再删除数据库记录
                ArrayList<WXJLocalMediaBean> deleteList = new ArrayList<>(queryImgSystemID.values());
                WXJLocalMediaTableHelper.getInstance().deleteThumbFile1(deleteList);
                WXJLocalMediaTableHelper.getInstance().delete1(deleteList);
            }
        } catch (Exception throwable) {
            // Failures are only printed. If this happens before the deletion step, stale rows
            // survive until the next pass. The finally block still unlocks.
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            LogUtils.d("CMContentObserver---dealUpdateMedia 释放锁前!!!");
            rwlock.writeLock().unlock();
            LogUtils.d("CMContentObserver---dealUpdateMedia 释放锁后!!!");
        }
    }

    /**
     * 实例化一个mediaBean
     *
     * @param createType 插入的类型,图片还是视频
     */
    private WXJLocalMediaBean addToListToDeal(String imgPath, String fileName, long img_time, String createType, int localId, String bucketId) {
        // Builds the bean for a path not yet in the table. The thumbnail path is left empty and is
        // filled later by saveThumb through updateThumbPath.
        WXJLocalMediaBean mediaBean = new WXJLocalMediaBean();
        mediaBean.setImg_path(imgPath);
        mediaBean.setImg_name(fileName);
        mediaBean.setImg_time(img_time);
        mediaBean.setMimeType(createType);
        mediaBean.setLocal_id(localId);
        mediaBean.setBucket_id(bucketId);
        //缩略图暂时不生成,等处理的时候再生成
        return mediaBean;
    }

    /**
     * 删除系统相册
     */
    public void deletePhoto(List<XPhoto> list) {
        // One try around the whole loop, so an exception on one item stops deletion of the rest. A
        // null list is caught and logged.
        try {
            for (XPhoto xPhoto : list) {
                if (xPhoto != null) {
                    // Rows are matched by exact file path in the DATA column.
                    String[] selectionArgs = new String[]{xPhoto.getFile_path()};
                    if ("video/*".equals(xPhoto.getMimeType())) {
                        cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?", selectionArgs);
                    } else {
                        cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", selectionArgs);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 遍历listToDeal,给每个xPhoto生成缩略图并保存数据库,并清空ListToDeal
     */
    public void saveMediaThumbPath(Context context) {
        try {
            // The size is read once before the loop. The queue is cleared only after every entry
            // has been processed; an exception skips the clear and leaves the queue as it was.
            int size = WorkApp.workApp.listToDeal.size();
            for (int i = 0; i < size; i++) {
                //保存图片和生成缩略图
                XPhoto xPhoto = WorkApp.workApp.listToDeal.get(i);
                // Entries that already carry a non-empty thumb path pass through saveThumb without
                // any work.
                saveThumb(xPhoto.getThumb_path(), xPhoto.getFile_path(), xPhoto.getMimeType());
            }
            WorkApp.workApp.listToDeal.clear();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 保存缩略图
     *
     * @param thumbPath 原缩略图路径
     * @param filePath  原文件路径
     */
    public String saveThumb(String thumbPath, String filePath, String mimeType) {
        Bitmap bitmap = null;
        String path = null;
        // Work happens only when no thumbnail path is known. A non-empty thumbPath returns null
        // without creating or updating anything.
        if (StringUtils.isEmptyOrNull(thumbPath)) {
            // Without a mime type the media kind cannot be chosen, so null is returned.
            if (StringUtils.isEmptyOrNull(mimeType)) {
                LogUtils.e(TAG, "saveMediaThumbPath时,xPhoto没有mimeType");
                return null;
            }
            if ("image/*".equals(mimeType)) {
                // Images are scaled through CMImageUtils with 480 by 480 bounds. Videos get a
                // frame from VideoProvider. Any other mime type leaves bitmap null.
                bitmap = CMImageUtils.getThumbImg(filePath, 480, 480);
            } else if ("video/*".equals(mimeType)) {
                bitmap = VideoProvider.getInstance(context).getVideoThumbnail(filePath);
            }
            if (bitmap != null) {
                // The saved file name is the current time in milliseconds plus "_thumb". For
                // example, 1234 gives "1234_thumb".
                String saveFileName = System.currentTimeMillis() + "_thumb";
                path = MethodUtils.savePhotoThumb(context, bitmap, saveFileName);
                // The stored row whose path equals filePath gets the new thumbnail path. This
                // closes the loop for beans created without one.
                WXJLocalMediaTableHelper.getInstance().updateThumbPath(filePath, path);
            } else {
                LogUtils.e(filePath + "生成的bitmap 为空,生成缩略图失败");
            }
            // Recycled only after it has been written out, since savePhotoThumb still needs its
            // pixels.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // The saved thumbnail path, or null when nothing was generated.
        return path;
    }


    /**
     * 根据图片的id查询其缩略图路径
     */
    public String queryImageThumb(int img_system_id) {
        // Looks up one image's thumbnail by IMAGE_ID. The id is passed as a bound string argument.
        String path = null;
        Cursor cur = null;
        try {
            final String[] videoField = new String[]{
                    MediaStore.Images.Thumbnails.DATA,
            };
            final String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ? ";
            final String selectionArgs[] = new String[]{img_system_id + ""};
            cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, videoField,
                    selection,
                    selectionArgs, null);

            // When several thumbnail rows exist, the last one whose file exists wins. The result
            // is null if none exists or the query fails.
            if (cur != null && cur.moveToFirst()) {
                int _file_path = cur.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                do {
                    String imgPath = cur.getString(_file_path);
                    File file = new File(imgPath);
                    if (file.exists()) {
                        path = imgPath;
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }


        return path;
    }

    /**
     * 根据视频id查询缩略图路径
     */
    public String queryVideoThumb(int img_system_id) {
        // Video counterpart of the single-image lookup, matching on VIDEO_ID.
        String path = null;
        Cursor cur = null;
        try {
            final String[] videoField = new String[]{
                    MediaStore.Video.Thumbnails.DATA,
            };
            final String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ? ";
            final String selectionArgs[] = new String[]{img_system_id + ""};
            cur = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoField,
                    selection,
                    selectionArgs, null);

            // Same rule as the image lookup: the last existing file among matching rows is
            // returned, otherwise null.
            if (cur != null && cur.moveToFirst()) {
                int _file_path = cur.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                do {
                    String imgPath = cur.getString(_file_path);
                    File file = new File(imgPath);
                    if (file.exists()) {
                        path = imgPath;
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return path;
    }

}
