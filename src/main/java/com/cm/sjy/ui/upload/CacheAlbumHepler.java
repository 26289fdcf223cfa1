/*
 * Keeps one process-wide cache of album lists and per-bucket photo groups, so the upload screens
 * can show media at once. A lookup that hits the cache returns the cached data. It then starts a
 * background reload through an xUtils task, which replaces the map entry, so the next call sees
 * fresher data. A lookup that misses queries MediaUtils or WXJLocalMediaTableHelper on the calling
 * thread and stores the result. A photo group is a list of lists whose third entry is the full
 * photo list. Sync marks live in WorkApp's sync list, and a separate map pairs original image
 * paths with thumbnails.
 */
package com.cm.sjy.ui.upload;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.SingleMediaScanner;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class CacheAlbumHepler {

    /**
     * Keyed by bucket id, plus PHOTO_BUCKET_ID for videos; findPhoto and checkSync treat a value
     * as usable only when it holds exactly three lists, the third being the full list.
     */
    private ConcurrentHashMap<String, List<List<XPhoto>>> cacheAlbumFiles = new ConcurrentHashMap<>();
    private List<BucketBean> mCacheBucketBeans = new ArrayList<>();
    ConcurrentHashMap<String, String> mImageWithThumb = new ConcurrentHashMap<>();
    HashSet<String> filePaths = new HashSet<>();
    /**
     * Map key for the video group, kept apart from the real bucket ids that MediaUtils returns.
     */
    final static String PHOTO_BUCKET_ID = "bucketAllVideo";
    private Timer timer = null;
    int count = 0;

    private static class CacheAlbumHeplerInstance {
        private static final CacheAlbumHepler INSTANCE = new CacheAlbumHepler();
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes that
     * single instance thread-safe without locking.
     */
    public static CacheAlbumHepler getInstance() {
        return CacheAlbumHeplerInstance.INSTANCE;
    }

    public void refreshCache() {
        mCacheBucketBeans = new ArrayList<>(); // not clear(): a caller may still hold the old list
        // Until the background loadAllAlbums(false) finishes, findAllAlbum sees an empty list and
        // queries synchronously, and photo lookups miss and query directly.
        cacheAlbumFiles.clear();
        loadAllAlbums(false);
    }

    public List<BucketBean> findAllAlbum(boolean isExternal) {
        // An empty list, on the first call or right after refreshCache, means a synchronous query;
        // otherwise the cached list is returned and loadAllAlbums(true) reloads only the album
        // list in the background.
        if (mCacheBucketBeans.isEmpty()) {
            mCacheBucketBeans = MediaUtils.getInstance().findImgAlbum(true);
            return removeAllBean(isExternal);
        }
        loadAllAlbums(true);
        return removeAllBean(isExternal);
    }

    private List<BucketBean> removeAllBean(boolean isExternal) {
        // For a non-external caller, a leading "cumebox" album is dropped from a copy, so the
        // cached list keeps it; e.g. [cumebox, camera, screenshots] with isExternal false returns
        // [camera, screenshots].
        if (!mCacheBucketBeans.isEmpty() && !isExternal && mCacheBucketBeans.get(0).bucket_id.equals("cumebox")) {
            List<BucketBean> subList = new ArrayList<>();
            subList.addAll(mCacheBucketBeans);
            subList.remove(0);
            return subList;
        }
        return mCacheBucketBeans;
    }

    public List<XPhoto> findPhoto(String bucketId) {
        List<XPhoto> mPhotoFiles = new ArrayList<>();
        if (cacheAlbumFiles.containsKey(bucketId)) {
            List<List<XPhoto>> xPhotoList = cacheAlbumFiles.get(bucketId);
            // Only a three-entry cached group is used; it returns a copy of the full list and
            // refreshes that bucket in the background, and any other shape falls through to a
            // fresh query.
            if (xPhotoList.size() == 3) {
                mPhotoFiles.addAll(xPhotoList.get(2));
                loadCacheAlbums(bucketId, false);
                return mPhotoFiles;
            }
        }
        List<List<XPhoto>> xPhotoList = MediaUtils.getInstance().findPhotoWithGroup(bucketId);
        // A fresh result that does not have three entries is not cached, and the caller gets an
        // empty list.
        if (xPhotoList.size() == 3) {
            mPhotoFiles.addAll(xPhotoList.get(2));
            cacheAlbumFiles.put(bucketId, xPhotoList);

        }

        return mPhotoFiles;
    }

    public List<List<XPhoto>> findPhotoWithBucketId(String bucketId) {
        List<List<XPhoto>> mAlbumFiles = new ArrayList<>();
        try {
            if (cacheAlbumFiles.containsKey(bucketId)) {
                List<List<XPhoto>> findAlbumGroup = cacheAlbumFiles.get(bucketId);
                mAlbumFiles.addAll(findAlbumGroup);
                loadCacheAlbums(bucketId, false);
                // Only the cached path goes through checkSync; any Throwable raised there is
                // printed and the method falls back to the direct query below.
                return checkSync(mAlbumFiles);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        List<List<XPhoto>> findAlbumGroup = MediaUtils.getInstance().findPhotoWithGroup(bucketId);
         mAlbumFiles.addAll(findAlbumGroup);
        // Unlike findPhoto, the cache stores the very list that is returned, so a caller that
        // changes it changes the cache entry.
        cacheAlbumFiles.put(bucketId, mAlbumFiles);
        return  mAlbumFiles;
    }

    // Splits the full list (index 2) into not-synced and synced photos
    private List<List<XPhoto>> checkSync(List<List<XPhoto>> findAlbumGroup) {
        // Groups of any other size are returned unchanged; e.g. a full list [a, b, c] with only
        // b's path in the sync list becomes [[a, c], [b], [a, b, c]].
        if (findAlbumGroup.size() == 3) {
            LogUtils.i("---checkAAABLUMSync--start--");
            List<XPhoto> noSyncList = new ArrayList<>();
            List<XPhoto> syncList = new ArrayList<>();
            List<XPhoto> localList = findAlbumGroup.get(2);
            for (XPhoto xp : localList) {
                // Membership is tested by file path against WorkApp's sync list.
                if (isInSyncList(xp.getFile_path())) {
                    syncList.add(xp);
                } else {
                    noSyncList.add(xp);
                }
            }
            List<List<XPhoto>> noSync = new ArrayList<>();
            noSync.add(noSyncList);
            noSync.add(syncList);
            noSync.add(localList);
            LogUtils.i("---checkAAABLUMSync--end--");
            return noSync;
        }
        return findAlbumGroup;
    }

    public List<List<XPhoto>> findVideos() {
        List<List<XPhoto>> mAlbumFiles = new ArrayList<>();
        // Follows the same pattern as findPhoto, but for videos: a cache hit triggers a background
        // video reload, and a miss caches the returned list itself.
        if (cacheAlbumFiles.containsKey(PHOTO_BUCKET_ID)) {
            List<List<XPhoto>> findAlbumGroup = cacheAlbumFiles.get(PHOTO_BUCKET_ID);
            mAlbumFiles.addAll(findAlbumGroup);
            loadCacheAlbums(PHOTO_BUCKET_ID, true);
        } else {
            List<List<XPhoto>> findAlbumGroup = WXJLocalMediaTableHelper.getInstance().findAllVideoWithGroup();
            mAlbumFiles.addAll(findAlbumGroup);
            cacheAlbumFiles.put(PHOTO_BUCKET_ID, mAlbumFiles);
        }
        return mAlbumFiles;
    }

    /**
     * When withoutCache is true, only the album list is reloaded. When it is false, every bucket's
     * group and the video group are also queried again. Both run on an xUtils background thread.
     */
    private void loadAllAlbums(boolean withoutCache) {
                x.task().start(new AbsTask<Object>() {
                    @Override
                    protected Object doBackground() throws Throwable {
                        // The field reference is replaced instead of the list being filled, so
                        // callers holding the previous list never see it change mid-use.
                        mCacheBucketBeans = MediaUtils.getInstance().findImgAlbum(true);
                        if (!withoutCache) {
                            for (BucketBean bucketBean : mCacheBucketBeans) {
                                List<List<XPhoto>> findAlbumGroup = MediaUtils.getInstance().findPhotoWithGroup(bucketBean.bucket_id);
                                cacheAlbumFiles.put(bucketBean.bucket_id, findAlbumGroup);
                            }

                            List<List<XPhoto>> findAlbumGroup = WXJLocalMediaTableHelper.getInstance().findAllVideoWithGroup();
                            cacheAlbumFiles.put(PHOTO_BUCKET_ID, findAlbumGroup);

                        }
                        return null;
                    }

                    @Override
                    protected void onSuccess(Object result) {

                    }

                    @Override
                    protected void onError(Throwable ex, boolean isCallbackError) {

                    }
                });

    }

    /**
     * Reloads one entry in the background; with isVideo true, bucketId is ignored and the
     * PHOTO_BUCKET_ID entry is refreshed instead.
     */
    public void loadCacheAlbums(String bucketId, boolean isVideo) {
                            x.task().start(new AbsTask<Object>() {
                                @Override
                                protected Object doBackground() throws Throwable {
                                    if (isVideo) {
                                        List<List<XPhoto>> findAlbumGroup = WXJLocalMediaTableHelper.getInstance().findAllVideoWithGroup();
                                        cacheAlbumFiles.put(PHOTO_BUCKET_ID, findAlbumGroup);
                                    } else {
                                        List<List<XPhoto>> findAlbumGroup = MediaUtils.getInstance().findPhotoWithGroup(bucketId);
                                        cacheAlbumFiles.put(bucketId, findAlbumGroup);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onSuccess(Object result) {

                                }

                                @Override
                                protected void onError(Throwable ex, boolean isCallbackError) {

                                }
                            });
    }

    public void addSyncModel(String key) {
        WorkApp.workApp.getSyncList().add(key);
    }

    /**
     * With isClear true, the whole sync set is replaced by the given keys; otherwise they are
     * added to it.
     */
    public void addSyncModel(List<String> key, boolean isClear) {
        if (isClear) {
            WorkApp.workApp.getSyncList().clear();
        }
        WorkApp.workApp.getSyncList().addAll(key);
    }

    public void removeSyncModel(String key) {
        WorkApp.workApp.getSyncList().remove(key);
    }

    public boolean isInSyncList(String domain) {
        return WorkApp.workApp.getSyncList().contains(domain);
    }

    public void setImageWithThumbCache(String original, String thumb) {
        // A null or empty thumb maps the original to itself, so loadImageWithThumbCache yields the
        // original path in either case.
        if (StringUtils.isEmptyOrNull(thumb)) {
            mImageWithThumb.put(original, original);
        } else {
            mImageWithThumb.put(original, thumb);
        }
    }

    public String loadImageWithThumbCache(String original) {
        // Paths never registered are returned unchanged.
        return mImageWithThumb.containsKey(original) ? mImageWithThumb.get(original) : original;
    }

    public void addMediaScanFile(String path) {
        // Any failure while creating the scanner is printed and not rethrown.
        try {
            new SingleMediaScanner(WorkApp.getInstance(), new File(path));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
