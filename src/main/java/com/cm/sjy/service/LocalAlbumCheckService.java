/*
 * Checks the local media table against the filesystem each time an intent arrives, running on the
 * IntentService worker thread. Rows whose image path is empty or whose file is gone are collected
 * and removed through AlbumHelper and WXJLocalMediaTableHelper. Surviving rows get a thumbnail
 * regenerated if it is missing, and the thumbnail file names are gathered into a keep-set. Files
 * in the photo_thumb directory that are not in that set are deleted. The find* methods query
 * MediaStore for audio, video, documents, APKs and archives and request a media rescan for each
 * entry whose file no longer exists; each returns a new, empty list.
 */
package com.cm.sjy.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.database.AlbumHelper;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地相册检查服务。检查local media数据库表，如果发现有媒体bean的文件路径找不到源文件，删除该bean记录
 */
public class LocalAlbumCheckService extends IntentService {

    /**
     * The name passed to super labels the worker thread that IntentService runs onHandleIntent on.
     */
    public LocalAlbumCheckService() {
        super("LocalAlbumCheckService");
    }

    /**
     * Asks the media scanner to rescan one path with the application context so the media store
     * can refresh its entry for it. The scan runs asynchronously, and its result is only logged in
     * the callback.
     */
    private void updateGallery(String path) {
        MediaScannerConnection.scanFile(WorkApp.workApp, new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ": -> uri=" + uri);
                    }

                });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.i("LocalAlbumCheckService----onHandleIntent---start");
        try{
            List<XPhoto> photoList = new ArrayList<>();
            // Only buckets returned by findImgAlbum(false) are checked, and their ids feed the IN
            // clause below.
            List<BucketBean> bucketList = MediaUtils.getInstance().findImgAlbum(false);
            List<String> bucketIds = new ArrayList<>();
            for (int i = 0; i < bucketList.size(); i++) {
                bucketIds.add(bucketList.get(i).bucket_id);
            }
            List<WXJLocalMediaBean> lists = new ArrayList<>();
            // With no buckets the query is skipped, lists stays empty, and no row is deleted in
            // this pass.
            if(!bucketIds.isEmpty()){
                lists.addAll(WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class)
                        .where("bucket_id","in",bucketIds).orderBy("img_time",true).findAll());
            }

            // Holds bare thumbnail file names rather than full paths, because the directory sweep
            // below compares entries by name only.
            Set<String> thumbFileSet = new HashSet<>();

            for (WXJLocalMediaBean mediaBean : lists) {
                try {
                    String filePath = mediaBean.getImg_path();
                    String thumbPath = mediaBean.getImg_thumb_path();
                    // A row without an image path is treated like a row whose file is missing and
                    // is queued for deletion.
                    if (StringUtils.isEmptyOrNull(filePath)) {
                        photoList.add(WXJLocalMediaTableHelper.dbBeanToXPhoto(mediaBean));
                        continue;
                    }
                    if (!new File(filePath).exists()) {//本地文件deleted
                        photoList.add(WXJLocalMediaTableHelper.dbBeanToXPhoto(mediaBean));
                        // Rescans the vanished path so the system gallery stops listing it.
                        updateGallery(filePath);
                        continue;
                    }
                    // 检测相应的缩略图文件是否存在，不存在就生成
                    if (StringUtils.isEmptyOrNull(thumbPath)) {
                        // When saveThumb returns a location, only the part after the last '/' is
                        // kept, e.g. "a/b/t1.jpg" becomes "t1.jpg". A null result adds nothing, so
                        // a leftover file of that name could be swept later.
                        String loc = AlbumHelper.getHelper().saveThumb("", filePath, mediaBean.getMimeType());
                        if (loc != null)
                            thumbFileSet.add(loc.substring(loc.lastIndexOf("/")+1));
                    } else {
                        File f = new File(thumbPath);
                        if (!f.exists()) {
                            String loc = AlbumHelper.getHelper().saveThumb("", filePath, mediaBean.getMimeType());
                            if (loc != null)
                                thumbFileSet.add(loc.substring(loc.lastIndexOf("/")+1));
                        } else {
                            // An existing thumbnail is kept by name and is not regenerated.
                            thumbFileSet.add(f.getName());
                        }
                    }
                } catch (Throwable e) {
                    // Catching per row lets one failing row be skipped without stopping the rest
                    // of the loop.
                    e.printStackTrace();
                }
            }
            if (!photoList.isEmpty()) {
                // The same photoList goes to three helpers in turn: album photo deletion,
                // thumbnail file deletion, then table row deletion.
                AlbumHelper.getHelper().deletePhoto(photoList);
                WXJLocalMediaTableHelper.getInstance().deleteThumbFile2(photoList);
                WXJLocalMediaTableHelper.getInstance().delete2(photoList);
            }
            // The sweep runs only when at least one thumbnail was recorded, so the directory is
            // left alone when no bucket rows were processed.
            if (!thumbFileSet.isEmpty()) {
                // Rows outside the listed buckets keep their thumbnails as well.
                List<WXJLocalMediaBean> allRows = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).findAll();
                if (allRows != null) {
                    for (WXJLocalMediaBean row : allRows) {
                        String rowThumb = row.getImg_thumb_path();
                        if (!StringUtils.isEmptyOrNull(rowThumb))
                            thumbFileSet.add(new File(rowThumb).getName());
                    }
                }
                // The thumbnail directory lives under the app's internal files directory, and any
                // entry whose name is not in the set is deleted.
                String dirPath = WorkApp.workApp.getFilesDir() + "/photo_thumb";
                File thumbDir = new File(dirPath);
                if (thumbDir.exists()) {
                    File[] subFile = thumbDir.listFiles();
                    for (File f : subFile) {
                        if (!thumbFileSet.contains(f.getName()))
                            FileUtils.delete(f.getAbsolutePath());
                    }
                }
            }
            thumbFileSet.clear();

            // After cleanup, requests a rescan of the download display directory so the media
            // store reflects its current contents.
            MediaScannerConnection.scanFile(WorkApp.workApp, new String[]{
                    CMFileUtils.SDPATH_SHOW_DOWNLOAD}, null, null);

        }catch (Throwable e){
            // Any failure aborts the remaining steps of this pass, and the exception is only
            // printed.
            e.printStackTrace();
        }
        LogUtils.i("LocalAlbumCheckService----onHandleIntent---end");
    }

    /**
     * Walks every external audio entry ordered by path descending and rescans each one whose file
     * is gone. The returned list is never filled.
     */
    public List<XPhoto> findAllAudio() {
        List<XPhoto> lstAudio = new ArrayList<>();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE
                , MediaStore.Audio.Media.DISPLAY_NAME};
        //Setting where
        String where = null;
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(audioUri,
                    columns, where, null, MediaStore.Audio.Media.DATA + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String audioLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (!FileUtils.isFileExists(audioLocalPath)) {
                        LogUtils.w(audioLocalPath + ": 文件不存在");
                        updateGallery(audioLocalPath);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lstAudio;
    }

    /**
     * Like findAllAudio, but for video entries ordered by date taken descending.
     */
    public List<XPhoto> findAllVideo() {
        List<XPhoto> lstVideo = new ArrayList<>();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE};
        //Setting where
        String where = null;
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(videoUri,
                    columns, where, null, MediaStore.Video.Media.DATE_TAKEN + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String videoLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    if (!FileUtils.isFileExists(videoLocalPath)) {
                        LogUtils.w(videoLocalPath + ": 文件不存在");
                        updateGallery(videoLocalPath);
                    }
                }
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lstVideo;
    }


    /**
     * Selects external files by 14 document MIME types. The number of '?' placeholders must equal
     * the number of selectionArgs, so both change together.
     */
    public List<XPhoto> findAllDocument() {
        List<XPhoto> lstDocument = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MIME_TYPE};
        String selection = MIME_TYPE + " in (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String[] selectionArgs = new String[]{"text/plain", "text/html", "text/x-vcard", "text/rtf", "text/csv", "text/xml",
                "text/css", "application/pdf", "application/msword", "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                , "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                , "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATA + " desc");
            // A null cursor returns early, and the finally block still runs with a null check.
            if (cursor == null) {
                return lstDocument;
            }
            while (cursor.moveToNext()) {
                String documentLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (!FileUtils.isFileExists(documentLocalPath)) {
                    LogUtils.w(documentLocalPath + ": 文件不存在");
                    updateGallery(documentLocalPath);
                }
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lstDocument;
    }

    //apk
    public List<XPhoto> findApk() {
        // Same scan as findAllDocument, restricted to the Android package-archive MIME type.
        List<XPhoto> lstApk = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MIME_TYPE};
        String selection = MIME_TYPE + " in (?)";
        String[] selectionArgs = new String[]{"application/vnd.android.package-archive"};
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATA + " desc");
            if (cursor == null) {
                return lstApk;
            }
            while (cursor.moveToNext()) {
                String apkLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (!FileUtils.isFileExists(apkLocalPath)) {
                    LogUtils.w(apkLocalPath + ": 文件不存在");
                    updateGallery(apkLocalPath);
                }
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lstApk;
    }

    public List<XPhoto> findZip() {
        // Same scan restricted to six archive MIME types, with six placeholders matching six
        // arguments.
        List<XPhoto> lstZip = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String MIME_TYPE = MediaStore.Files.FileColumns.MIME_TYPE;
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MIME_TYPE};
        String selection = MIME_TYPE + " in (?,?,?,?,?,?)";
        String[] selectionArgs = new String[]{"application/zip", "application/rar", "application/x-gzip", "application/x-tar"
                , "application/x-7z-compressed", "application/x-zip-compressed"};
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATA + " desc");
            if (cursor == null) {
                return lstZip;
            }
            while (cursor.moveToNext()) {
                String zipLocalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (!FileUtils.isFileExists(zipLocalPath)) {
                    LogUtils.w(zipLocalPath + ": 文件不存在");
                    updateGallery(zipLocalPath);
                }
            }
        }catch (Exception e){
            LogUtils.e(e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lstZip;
    }
}
