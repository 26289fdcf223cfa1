/*
 * Holds in-memory lists of local media for the upload and album screens. getUnUploadFiles loads
 * every local media record on an AsyncTask and keeps the full set as mAllCacheFiles. It returns
 * the files whose paths are not in the app's sync list to the callback on the main thread, and
 * caches them until refreshFiles marks them dirty. queryAllBySection builds date-grouped header
 * and item rows from mAllCacheFiles or its synced subset, caching one list per flag. The load
 * clears those section caches under queryLock, so the next query rebuilds from the new data.
 * deleteImageSectionBean removes photos from every cache and from the album and local media
 * tables.
 */
package com.cm.sjy.data.source.local.upload;

import android.os.AsyncTask;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.database.AlbumHelper;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.ui.local.bean.LocalImgSectionBean;
import com.cm.sjy.ui.photoalbum.utils.DataUtils;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class UploadLocalDataSource {
    public static final String TAG = UploadLocalDataSource.class.getName();
    private static UploadLocalDataSource instance = null;

    /**
     * The list last returned by getUnUploadFiles (normally the un-uploaded subset); null until the
     * first load.
     */
    private List<XPhoto> mCacheFiles;
    private boolean mCacheIsDirty = false;
    /**
     * Every local file from the last load, filtered or not; the section rows and the sync check
     * are derived from it.
     */
    private List<XPhoto> mAllCacheFiles;
    /**
     * -1 means not yet computed, 0 means no file in mAllCacheFiles is in the sync list, and 1
     * means at least one is; any change to the lists resets it to -1.
     */
    public int mThisXPhotoListHasSync = -1;
    /**
     * Section rows keyed by isMostNearAlbum: true holds rows for synced files only, false holds
     * rows for all files.
     */
    ConcurrentHashMap<Boolean, List<LocalImgSectionBean>> queryAllBySection = new ConcurrentHashMap<>();

    /**
     * Serializes the reload in doInBackground with queryAllBySection, so a query never reads
     * half-reset caches.
     */
    private final ReentrantLock queryLock = new ReentrantLock();


    private UploadLocalDataSource() {
    }

    public static UploadLocalDataSource getInstance() {
        if (instance == null) {
            synchronized (UploadLocalDataSource.class) {
                if (instance == null) {
                    instance = new UploadLocalDataSource();
                }
            }
        }
        return instance;
    }

    public void getUnUploadFiles(final LoadFilesCallback callback) {
        // A cache hit needs a non-null, clean and non-empty list, so an empty result is reloaded
        // on every call. On a hit the callback runs synchronously on the caller's thread.
        if (mCacheFiles != null && !mCacheIsDirty && !mCacheFiles.isEmpty()) {
            callback.onFilesLoaded(mCacheFiles);
            LogUtils.i(TAG, "UnUploadFiles---取缓存");
            return;
        }
        LogUtils.i(TAG, "UnUploadFiles---开始取文件");
        new AsyncTask<Void, Void, List<XPhoto>>() {
            @Override
            protected List<XPhoto> doInBackground(Void... params) {
                List<XPhoto> fileList = null;
                queryLock.lock();
                // Putting empty lists in both section caches forces the next queryAllBySection to
                // rebuild from the new mAllCacheFiles.
                queryAllBySection.put(true, new ArrayList<>());
                queryAllBySection.put(false, new ArrayList<>());
                mThisXPhotoListHasSync = -1;
                try {
                    mAllCacheFiles = new ArrayList<>();
                    fileList = WXJLocalMediaTableHelper.getInstance().findAllInSjyDb();
                    mAllCacheFiles.addAll(fileList);

                    List<String> path = WXJSyncMediaTableHelper.getInstance().queryAllSyncFile();
                    CacheAlbumHepler.getInstance().addSyncModel(path,true);
                    fileList.size();
                    // If the sync table has no paths, the full list is returned unfiltered;
                    // otherwise files are filtered against WorkApp.workApp.getSyncList(), not
                    // against path itself.
                    if(path.isEmpty()){
                        LogUtils.i(TAG, "过滤完毕");
                    }else{
                        fileList = changeCacheListAll(fileList,WorkApp.workApp.getSyncList(),true);
                    }
                    LogUtils.i(TAG, "未备份的文件个数：" + fileList.size()+" mAllCacheFiles:"+mAllCacheFiles.size());
                } finally {
                    queryLock.unlock();
                }

                return fileList;
            }

            @Override
            protected void onPostExecute(List<XPhoto> files) {
                super.onPostExecute(files);
                // Ensures the callback and the cache never receive null.
                if (files == null) {
                    files = new ArrayList<>();
                }
                if (files.size() == 0) {
                    LogUtils.i(TAG, "没有需要要备份的文件");
                }
                LogUtils.i(TAG, "更新内存缓存");
                // The cache is updated before the callback, so a callback that calls
                // getUnUploadFiles again gets the cached list when it is non-empty.
                refreshCache(files);
                callback.onFilesLoaded(files);

            }
        }.execute();

    }

    /**
     * With isUn true it keeps files whose path is not in syncList; with false it keeps those whose
     * path is. Input order is kept. Example: paths a, b, c with syncList {b} give [a, c] for true
     * and [b] for false.
     */
    public List<XPhoto> changeCacheListAll(List<XPhoto> list,Set<String> syncList,boolean isUn){
        List<XPhoto> listLest = new LinkedList<>();
        for (XPhoto xPhoto : list) {
            if(isUn){
                if(!syncList.contains(xPhoto.getFile_path()))listLest.add(xPhoto);
            }else{
                if(syncList.contains(xPhoto.getFile_path()))listLest.add(xPhoto);
            }
        }
        return listLest;
    }

    /**
     * Returns a new list of the items in list that are absent from listClaim, in their original
     * order. Membership uses XPhoto's equals and hashCode through the HashSet.
     */
    public List<XPhoto> remove(List<XPhoto> list,List<XPhoto> listClaim){
        List<XPhoto> listLest = new LinkedList<>();
        Set<XPhoto> set = new HashSet<>(listClaim);
        for (XPhoto xPhoto : list) {
            if(!set.contains(xPhoto))listLest.add(xPhoto);
        }
        return listLest;
    }

    public void refreshFiles() {
        mCacheIsDirty = true;
        LogUtils.i(TAG, "refreshFiles---mCacheIsDirty ==true");
    }

    private void refreshCache(List<XPhoto> files) {
        this.mCacheFiles = files;
        mCacheIsDirty = false;
    }

    public void deleteImageSectionBean(List<XPhoto> name) {
        LogUtils.i(TAG,"deleteImageSectionBean--start1:"+name.size());
        // Both file lists must already be loaded, because remove iterates over them.
        mAllCacheFiles = remove(mAllCacheFiles,name);
        mCacheFiles = remove(mCacheFiles,name);
        LogUtils.i(TAG,"deleteImageSectionBean--start2:"+name.size());
        AlbumHelper.getHelper().deletePhoto(name);
        WXJLocalMediaTableHelper.getInstance().deleteThumbFile2(name);
        WXJLocalMediaTableHelper.getInstance().delete2(name);
            // Rebuilds each section cache without the deleted photos and without any date headers
            // left empty.
            queryAllBySection.put(true,removeQueryAllBySection(queryAllBySection.get(true),name));
            queryAllBySection.put(false,removeQueryAllBySection(queryAllBySection.get(false),name));
            // The deleted photos may have been the only synced ones, so the sync check must be
            // recomputed.
            mThisXPhotoListHasSync = -1;
            LogUtils.i(TAG,"deleteImageSectionBean--end:");
    }

    //移除某些图片后，查看是否有该日期的图片，如果没有，则移除改日期
    public List<LocalImgSectionBean> removeQueryAllBySection(List<LocalImgSectionBean> list,List<XPhoto> listClaim){
        // An empty list is returned as-is, without copying.
        if(list.isEmpty())return list;
        List<LocalImgSectionBean> listLest = new LinkedList<>();
        Set<XPhoto> set = new HashSet<>(listClaim);
        for (LocalImgSectionBean xPhoto : list) {
            // First pass: drops rows whose t is one of the deleted photos.
            if(!set.contains(xPhoto.t))listLest.add(xPhoto);
        }
        // Second pass: tracks the last header and counts the following rows with its sectionId. A
        // header still at zero when the next header arrives is marked for removal. Example: [H1,
        // p1, H2, p2] with p1 deleted becomes [H1, H2, p2], so H1 is marked and the result is [H2,
        // p2].
        LocalImgSectionBean last = null;
        int size = 0;
        List<LocalImgSectionBean> removeHeads = new LinkedList<>();
        for (LocalImgSectionBean xPhoto : listLest) {
            if(xPhoto.isHeader){
                if(size == 0 && last != null){
                    removeHeads.add(last);
                }
                size = 0;
                last = xPhoto;
            }else if(last != null && xPhoto.sectionId == last.sectionId){
                    size++;
            }
        }
        // Handles the final section, which has no later header to trigger the check.
        if(size == 0 && last != null){
            removeHeads.add(last);
        }
        // When no header is empty, the first-pass list is returned without a third copy.
        if(removeHeads.isEmpty())return listLest;
        List<LocalImgSectionBean> listResult = new LinkedList<>();
        Set<LocalImgSectionBean> headSet = new HashSet<>(removeHeads);
        for (LocalImgSectionBean xPhoto : listLest) {
            if(!headSet.contains(xPhoto))listResult.add(xPhoto);
        }
        return listResult;
    }

    public interface LoadFilesCallback {
        void onFilesLoaded(List<XPhoto> files);
    }



   public boolean hasSyncListDatas(){
        // Computed lazily from mAllCacheFiles and the app's sync list, then reused until something
        // resets it to -1.
        if(mThisXPhotoListHasSync == -1){
            if(changeCacheListAll(mAllCacheFiles,WorkApp.getInstance().getSyncList(),false).size() == 0){
                mThisXPhotoListHasSync = 0;
            }else{
                mThisXPhotoListHasSync = 1;
            }
        }
        return mThisXPhotoListHasSync == 1;
   }


    /**
     * A non-empty cached list for the flag is returned as-is, so the cached rows are reused
     * whatever startPaper is. Otherwise rows are built from startPaper onward: a header opens
     * whenever the formatted date differs from the previous photo's, and section ids start at 1.
     * Example: dates D1, D1, D2 give [H(D1,1), p1, p2, H(D2,2), p3].
     */
    public List<LocalImgSectionBean> queryAllBySection(int startPaper,boolean isMostNearAlbum) {
        queryLock.lock();
        List<LocalImgSectionBean> listBack;
        try {
            listBack = queryAllBySection.get(isMostNearAlbum);
            if (listBack != null && !listBack.isEmpty()) {
                LogUtils.i(TAG, "queryAllBySection=----去缓存" + listBack.size());
            } else {
                listBack = new ArrayList<>();
                LogUtils.i(TAG, "queryAllBySection=----重新计算");
                // Starts as "-1" so the first photo normally opens a new section. A date that
                // reappears after a different one gets a second header.
                String lastTime = "-1";
                int id = 0;
                List<XPhoto> list = new ArrayList<>();
                if (isMostNearAlbum) {
                    list.addAll(changeCacheListAll(mAllCacheFiles,WorkApp.getInstance().getSyncList(),false));
                } else {
                    list.addAll(mAllCacheFiles);
                }
                LogUtils.i(TAG, "queryAllBySection=----重新计算--mAllCacheFiles:"+mAllCacheFiles.size()+" list:"+list.size());
                for (int i = startPaper;i<list.size();i++){
                    XPhoto localFile = list.get(i);
                    String date = DataUtils.formatPhotoAndVideoTime(localFile.getCreate_time());
                    if(date.equals(lastTime)){
                        listBack.add(new LocalImgSectionBean(localFile, id));
                    }else{
                        id++;
                        listBack.add(new LocalImgSectionBean(true, date, id));
                        listBack.add(new LocalImgSectionBean(localFile, id));
                        lastTime = date;
                    }
                }
                // The result is stored even when it is empty; an empty entry is rebuilt on the
                // next call.
                queryAllBySection.put(isMostNearAlbum, listBack);
                LogUtils.i(TAG, "queryAllBySection=----" + listBack.size());
            }
        } finally {
            queryLock.unlock();
        }

        return listBack;
    }

}
