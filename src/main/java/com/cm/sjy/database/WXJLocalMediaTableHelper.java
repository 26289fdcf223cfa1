/*
 * Wraps the local media table in the database from WorkApp.getWXJMediaDb(): saving and deleting
 * rows, updating a row's thumbnail path or MD5 found by its original file path, and reading rows
 * back as raw beans or as XPhoto objects for the UI. Each database call sits in its own try/catch
 * that logs, so a failure gives an empty list, null, zero or no change instead of an exception.
 * findAllInSjyDb builds on findBakMedia, which keeps only rows in the buckets BucketBeanHelper
 * marks for backup, then appends files from CMMultiFileObserverService. The video queries split
 * rows by whether their path is in the app's sync list, which WXJSyncMediaTableHelper.save adds
 * to.
 */
package com.cm.sjy.database;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.local.CMMultiFileObserverService;
import com.cm.sjy.utils.CMDataCleanManager;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class WXJLocalMediaTableHelper {
    private static final String TAG = "WXJLocalMediaTableHelper";
    private static WXJLocalMediaTableHelper instance;

    private WXJLocalMediaTableHelper() {
    }

    /**
     * Lazy creation with a double check: the outer null test skips the lock once the instance
     * exists, and the inner test stops two threads that both saw null from each building an
     * instance.
     */
    public static WXJLocalMediaTableHelper getInstance() {
        if (instance == null) {
            synchronized (WXJLocalMediaTableHelper.class) {
                if (instance == null) {
                    instance = new WXJLocalMediaTableHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 第二版本的升级操作，删除老版本的表
     * 删除数据的同时，清除缓存的所有图片
     */
    public static void onUpgradeFromVersion2(DbManager db) {
        // The table is dropped first; if dropTable throws, the catch skips the image cache and app
        // cache clearing as well.
        try {
            db.dropTable(WXJLocalMediaBean.class);
            x.image().clearCacheFiles();
            CMDataCleanManager.clearAllCache(WorkApp.workApp);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 保存对象到数据库
     */
    public void save(Object object) {
        try {
            // saveOrUpdate writes a new row, or updates the row whose primary key matches, so
            // saving the same bean twice does not add a second row.
            WorkApp.getWXJMediaDb().saveOrUpdate(object);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 删除数据库里的条目，传入的参数是数据库的bean
     */
    public void delete1(List<WXJLocalMediaBean> list) {
        try {
            //数据库删除，删除条目bean的id主键
            WorkApp.getWXJMediaDb().delete(list);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Deletion matches rows by primary key, so each non-null XPhoto becomes a bean carrying only
     * its photo_id; null entries are skipped. The returned beans hold only ids, so passing them to
     * deleteThumbFile1 deletes no files because their thumb paths are null.
     */
    public List<WXJLocalMediaBean> delete2(List<XPhoto> list) {
        List<WXJLocalMediaBean> listResult = new ArrayList<>();
        //转化为数据库删除对象
        for (XPhoto xPhoto : list) {
            if (xPhoto != null) {
                WXJLocalMediaBean bean = new WXJLocalMediaBean();
                bean.setId(xPhoto.getPhoto_id());
                //数据库删除，删除条目bean的id主键
                listResult.add(bean);
            }
        }
        try {
            WorkApp.getWXJMediaDb().delete(listResult);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return listResult;
    }

    /**
     * 删除缩略图文件,传入的参数是数据库的bean
     */
    public void deleteThumbFile1(List<WXJLocalMediaBean> list) {
        // Unlike deleteThumbFile2, entries are not null-checked, so the list must not hold nulls;
        // a null thumb path just skips that entry.
        for (WXJLocalMediaBean bean : list) {
            if (bean.getImg_thumb_path() != null) {
                FileUtils.delete(bean.getImg_thumb_path());
            }
        }
    }

    /**
     * 删除缩略图文件,传入的参数是界面层的bean
     */
    public void deleteThumbFile2(List<XPhoto> list) {
        for (XPhoto bean : list) {
            if (bean != null && bean.getThumb_path() != null) {
                FileUtils.delete(bean.getThumb_path());
            }
        }
    }

    /**
     * 更新数据库的条目的 缩略图path thumbPath
     */
    public void updateThumbPath(final String filePath, String thumbPath) {
        try {
            // findFirst takes one row, so if several rows share the same img_path only the first
            // gets the new thumb path; only the img_thumb_path column is written back.
            WXJLocalMediaBean bean = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("img_path", "=", filePath).findFirst();
            if (bean != null) {
                bean.setImg_thumb_path(thumbPath);
                WorkApp.getWXJMediaDb().update(bean, "img_thumb_path");
            } else {
                LogUtils.e(TAG, "updateThumbPath时找不到数据库的记录");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 按原图的文件路径，保存media的MD5到数据库
     */
    public void updateMediaMD5(final String imgPath, String mediaMD5) {
        try {
            // Same lookup as updateThumbPath: the first row whose img_path equals imgPath, with
            // only the img_md5 column rewritten.
            WXJLocalMediaBean bean = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("img_path", "=", imgPath).findFirst();
            if (bean != null) {
                bean.setImg_md5(mediaMD5);
                WorkApp.getWXJMediaDb().update(bean, "img_md5");
            } else {
                LogUtils.e(TAG, "updateMediaMD5时找不到数据库的记录");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            LogUtils.e(TAG, "保存MD5到WXJLocalMedia表失败");
        }
    }

    /**
     * Copies seven fields; the row id becomes photo_id, which is what delete2 reads to map an
     * XPhoto back to its row. Fields not listed here, such as bucket_id, are left unset on the
     * XPhoto.
     */
    public static XPhoto dbBeanToXPhoto(WXJLocalMediaBean localMediaBean) {
        XPhoto xPhoto = new XPhoto();
        xPhoto.setPhoto_id(localMediaBean.getId());
        xPhoto.setFile_name(localMediaBean.getImg_name());
        xPhoto.setFile_path(localMediaBean.getImg_path());
        xPhoto.setThumb_path(localMediaBean.getImg_thumb_path());
        xPhoto.setCreate_time(localMediaBean.getImg_time());
        xPhoto.setMimeType(localMediaBean.getMimeType());
        xPhoto.setFileMd5(localMediaBean.getImg_md5());
        return xPhoto;
    }

    /**
     * 全部在数据库里面的图片列表
     */
    public List<XPhoto> findAllInSjyDb() {
        // Database rows come first, newest first, followed by the files from the observer service.
        // Throwable is caught, so if loadDirFileXphot fails the database items already added are
        // still returned.
        List<XPhoto> list = new ArrayList<>();
        try {
            List<WXJLocalMediaBean> mediaList = findBakMedia();
            for (WXJLocalMediaBean localMediaBean : mediaList) {
                list.add(dbBeanToXPhoto(localMediaBean));
            }
            List<XPhoto> fileList = CMMultiFileObserverService.loadDirFileXphot();
            list.addAll(fileList);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return list;
    }

    /**
     * 查找需要备份的相册里的媒体
     */
    public List<WXJLocalMediaBean> findBakMedia() {
        // With no backup buckets the query is skipped and an empty list is used. Otherwise rows
        // whose bucket_id is in the list are read, and orderBy with true sorts img_time
        // descending, newest first.
        final List<String> bucketIds = BucketBeanHelper.getInstance().findBakBucketIds();
        LogUtil.i("getMedia：bucketIds===" + bucketIds.size());
        List<WXJLocalMediaBean> oriMediaList = null;
        try {
            if (bucketIds.size() > 0) {
                oriMediaList = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("bucket_id", "in", bucketIds).orderBy("img_time", true).findAll();
            } else {
                oriMediaList = new ArrayList<>();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        LogUtil.i("getMedia：end bucketIds===" + bucketIds.size());
        // oriMediaList is still null if the query threw or returned null; a fresh empty list is
        // returned so callers can iterate without a null check.
        if (oriMediaList == null) {
            return new ArrayList<>();
        }
        return oriMediaList;
    }

    /**
     * 根据id查找图片的缩略图
     */
    public String findMediaThumbPath(int childPosition) {
        // childPosition is used directly as the primary key id; a missing row or a failed query
        // returns null.
        String thumbPath = null;
        try {
            WXJLocalMediaBean bean = WorkApp.getWXJMediaDb().findById(WXJLocalMediaBean.class, childPosition);
            if (bean != null) {
                thumbPath = bean.getImg_thumb_path();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return thumbPath;
    }

    public String findMediaThumbPath(String filePath) {
        String thumbPath = null;
        try {
            WXJLocalMediaBean bean = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("img_path", "=", filePath).findFirst();
            if (bean != null) {
                thumbPath = bean.getImg_thumb_path();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return thumbPath;
    }

    public long findMediaDateTaken(String photoPath) {
        // Returns 0 when no row matches or the query fails, so a stored img_time of 0 cannot be
        // told apart from a missing row.
        long dateTaken = 0;
        try {
            WXJLocalMediaBean bean = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("img_path", "=", photoPath).findFirst();
            if (bean != null) {
                dateTaken = bean.getImg_time();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return dateTaken;
    }

    /**
     * 以图片路径为key，返回数据库里所有的媒体记录
     */
    public HashMap<String, WXJLocalMediaBean> queryImgSystemID() {
        // Keyed by img_path, so when two rows share a path the later one from findAll replaces the
        // earlier in the map.
        HashMap<String, WXJLocalMediaBean> mHashmap = new HashMap<>();
        try {
            List<WXJLocalMediaBean> bucketIds = WorkApp.getWXJMediaDb().findAll(WXJLocalMediaBean.class);
            if (bucketIds == null) {
                return mHashmap;
            }
            for (WXJLocalMediaBean bean : bucketIds) {
                mHashmap.put(bean.getImg_path(), bean);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return mHashmap;
    }

    /**
     * 查找到所有的视频文件，以组的形式进行发送到界面
     * 返回的是一个list，第一组是未备份的视频，第二组是已经备份的视频，第三组是全部的视频
     */
    public List<List<XPhoto>> findAllVideoWithGroup() {
        // Always returns three lists in the order not synced, synced, all, so callers can index 0
        // to 2. For example, rows with paths A and B where only B is in the sync list give [[A],
        // [B], [A, B]]. After an exception the lists built so far are still returned.
        List<List<XPhoto>> resultList = new ArrayList<>();
        LinkedHashSet<XPhoto> notSync = new LinkedHashSet<>();
        LinkedHashSet<XPhoto> synced = new LinkedHashSet<>();
        LinkedHashSet<XPhoto> all = new LinkedHashSet<>();

        try {
            List<WXJLocalMediaBean> bucketIds = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("mimeType", "=", "video/*").orderBy("img_time", true).findAll();
            if (bucketIds == null) {
                resultList.add(new ArrayList<XPhoto>());
                resultList.add(new ArrayList<XPhoto>());
                resultList.add(new ArrayList<XPhoto>());
                return resultList;
            }
            for (WXJLocalMediaBean bean : bucketIds) {
                XPhoto xPhoto = new XPhoto();
                xPhoto.setThumb_path(bean.getImg_thumb_path());
                xPhoto.setFile_path(bean.getImg_path());
                xPhoto.setMimeType(bean.getMimeType());
                all.add(xPhoto);
                if (WorkApp.workApp.getSyncList().contains(xPhoto.getFile_path())) {
                    synced.add(xPhoto);
                } else {
                    notSync.add(xPhoto);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        resultList.add(new ArrayList<>(notSync));
        resultList.add(new ArrayList<>(synced));
        resultList.add(new ArrayList<>(all));
        return resultList;
    }

    /**
     * 查找到所有的视频文件
     */
    public List<XPhoto> findAllVideo() {
        List<XPhoto> list = new ArrayList<>();

        try {
            // Same query as findAllVideoWithGroup but returned as one flat list, newest first,
            // with only thumb path, file path and mime type set.
            List<WXJLocalMediaBean> bucketIds = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("mimeType", "=", "video/*").orderBy("img_time", true).findAll();
            if (bucketIds == null) {
                return list;
            }
            for (WXJLocalMediaBean bean : bucketIds) {
                XPhoto xPhoto = new XPhoto();
                xPhoto.setThumb_path(bean.getImg_thumb_path());
                xPhoto.setFile_path(bean.getImg_path());
                xPhoto.setMimeType(bean.getMimeType());
                list.add(xPhoto);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return list;
    }

    /**
     * 根据路径查找视频文件
     */
    public XPhoto findVideo(String path) {
        XPhoto resultDatas = null;

        try {
            // Only the first matching row is converted; null is returned when nothing matches or
            // the query throws before resultDatas is created.
            List<WXJLocalMediaBean> result = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class)
                    .where("mimeType", "=", "video/*")
                    .where("img_path", "=", path)
                    .findAll();
            if (result == null || result.size() == 0) {
                return null;
            }
            resultDatas = new XPhoto();
            WXJLocalMediaBean wxjLocalMediaBean = result.get(0);
            resultDatas.setThumb_path(wxjLocalMediaBean.getImg_thumb_path());
            resultDatas.setFile_path(wxjLocalMediaBean.getImg_path());
            resultDatas.setMimeType(wxjLocalMediaBean.getMimeType());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return resultDatas;
    }

    /**
     * 让系统扫描文件，刷新相册
     */
    private void updateGallery(String path) {
        // Asks the system media scanner to index the single path so the gallery shows it; a null
        // MIME type array lets the scanner infer the type from the file extension, and the
        // callback only logs the resulting uri.
        MediaScannerConnection.scanFile(WorkApp.getInstance(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ": -> uri=" + uri);
            }
        });
    }

}
