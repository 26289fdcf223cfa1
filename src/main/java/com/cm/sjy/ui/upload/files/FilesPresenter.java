/*
 * Loads local items offered for upload, hands them to the view, and builds upload and
 * target-folder requests from the view's settings. mFileType, set before loadFiles, picks the
 * source, and results return on the main thread through the matching show method. Type 1, and type
 * 0 outside head-image choosing, fill the static FilesChildFragment.datas with three per-page
 * lists and return a one-item placeholder, so the view only learns that content exists.
 * setAlbumBucketId selects the album bucket and saves it under LastClickBucketId.
 */
package com.cm.sjy.ui.upload.files;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.vellaria.util.FileManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class FilesPresenter implements FilesContract.Presenter {
    /**
     * Supplied in the constructor and checked there; every callback reads settings from it.
     */
    private FilesContract.View mView;

    /**
     * Picks the source in loadFiles; values not handled there load nothing.
     */
    private int mFileType = 0;
    /**
     * Album bucket for the next load; set to the first bucket's id when buckets are first fetched.
     */
    private String mBucketId = "0";

    private List<XPhoto> listSelect = new ArrayList<>();
    /**
     * Kept after the first album fetch; loadFiles queries albums again only while this list is
     * empty.
     */
    private List<BucketBean> bucketBeans = new ArrayList<>();
    private String filePath;
    private String selectFileDirPath;
    private String selectFileDirName;
    private String fileName;

    public FilesPresenter(FilesContract.View view) {
        // Fails at once on a null view, then registers this presenter with it.
        mView = CheckUtils.checkNotNull(view, "view cannot be null");
        mView.setPresenter(this);
    }

    public String getSelectFileDirPath() {
        return selectFileDirPath;
    }

    public void setSelectFileDirPath(String selectFileDirPath) {
        this.selectFileDirPath = selectFileDirPath;
    }

    public String getSelectFileDirName() {
        return selectFileDirName;
    }

    public void setSelectFileDirName(String selectFileDirName) {
        this.selectFileDirName = selectFileDirName;
    }

    @Override
    public void start() {
        loadFiles();
    }

    /**
     * Saves the id in the WorkApp.getShare() store under LastClickBucketId.
     */
    private void saveLastClickBucketId(String bucketId) {
        WorkApp.getShare().put("LastClickBucketId", bucketId);
    }

    /**
     * Expects a non-empty list, which the caller checks, and returns the first bucket's id.
     */
    private String lastShowBucketId(List<BucketBean> list) {
        WorkApp.getShare().getString("LastClickBucketId");
        return list.get(0).bucket_id;
    }

    @Override
    public void loadFiles() {
        // Runs on the shared thread pool instead of the serial executor, so the load does not
        // queue behind other AsyncTasks; two calls in a row can run together, and each shows its
        // result when it finishes.
        new AsyncTask<Void, Void, List<XPhoto>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work starts.
                mView.showLoading();
            }

            @Override
            protected List<XPhoto> doInBackground(Void... params) {
                List<XPhoto> files = null;
                try {
                    switch (mFileType) {
                        case 0:
                            LogUtils.i("=================0");
                            // Buckets are fetched once; later loads reuse the cached list and the
                            // current mBucketId.
                            if (bucketBeans.isEmpty()) {
                                bucketBeans = CacheAlbumHepler.getInstance().findAllAlbum(true);
                                LogUtils.i("=================1");
                                if (bucketBeans.size() != 0) {
                                    setAlbumBucketId(lastShowBucketId(bucketBeans));
                                }
                            }

                            // Head-image choosing loads one flat list from the bucket and leaves
                            // the shared per-page data untouched.
                            if (mView.classBean().isChooseUserHeadImage) {
                                if (bucketBeans.size() != 0) {
                                    mView.setBucketBeans(getByBucketId(mBucketId));
                                    files = CacheAlbumHepler.getInstance().findPhoto(mBucketId);
                                }
                            } else {
                                // Each load replaces the shared page data and drops every page's
                                // selection, so no selection points at photos from an earlier
                                // bucket.
                                FilesChildFragment.datas = new ArrayList<>();
                                FilesChildFragment.reSetListSelect();
                                if (bucketBeans.size() != 0) {
                                    mView.setBucketBeans(getByBucketId(mBucketId));
                                    LogUtils.i("=================2");
                                    List<List<XPhoto>> xPhotos = CacheAlbumHepler.getInstance()
                                            .findPhotoWithBucketId(
                                                    mBucketId);
                                    LogUtils.i("=================3");
                                    // If any of the three lists has items, a one-element
                                    // placeholder list signals content, and the pages read the
                                    // real rows from datas. If all three are empty, files stays
                                    // null and the view shows no files.
                                    if (!xPhotos.get(0).isEmpty() || !xPhotos.get(1)
                                            .isEmpty() || !xPhotos.get(2).isEmpty()) {
                                        files = new ArrayList<>();
                                        files.add(new XPhoto());
                                        FilesChildFragment.datas.addAll(xPhotos);
                                    }
                                }
                            }
                            break;
                        case 1:
                            // The video path uses the same three-list placeholder pattern without
                            // calling reSetListSelect.
                            FilesChildFragment.datas = new ArrayList<>();
                            List<List<XPhoto>> xPhotos = CacheAlbumHepler.getInstance().findVideos();

                            if (!xPhotos.get(0).isEmpty() || !xPhotos.get(1)
                                    .isEmpty() || !xPhotos.get(2).isEmpty()) {
                                files = new ArrayList<>();
                                files.add(new XPhoto());
                                FilesChildFragment.datas.addAll(xPhotos);
                            }
                            break;

                        case 3:
                            files = MediaUtils.getInstance().findAllDocument();
                            break;

                        case 2:
                            files = MediaUtils.getInstance().findAllAudio();
                            break;

                        case 16:
                            files = MediaUtils.getInstance().findApk();
                            break;

                        case 17:
                            files = MediaUtils.getInstance().findZip();
                            break;

                        case 25:
                            // With no directory chosen, the title is the generic phone-file
                            // string; otherwise it is the chosen directory's name.
                            if (StringUtils.isEmpty(selectFileDirPath)) {
                                mView.presenterSetTitle(MethodUtils.getString(R.string.phone_file));
                            } else {
                                mView.presenterSetTitle(selectFileDirName);
                            }
                            // A search that is not formShareSearchInDir lists matches for the
                            // search key; otherwise the contents of selectFileDirPath are listed.
                            files = mView.classBean().isSearch && !mView.classBean().formShareSearchInDir ? FileManagerHelper.getInstance().cumboxGetAllFileInSearch(mView.activity(), mView.classBean().mSearchBean.keyValue) : FileManagerHelper.getInstance().cumboxGetAllFile(selectFileDirPath);
                            break;
                        case 24:
                            files = FileManagerHelper.getInstance().cumBoxGetWxFile();
                            break;
                    }
                } catch (Exception e) {
                    // Any failure leaves files null, which onPostExecute turns into an empty list
                    // and the no-files state.
                    LogUtils.e(e.toString());
                }
                return files;
            }

            @Override
            protected void onPostExecute(List<XPhoto> files) {
                super.onPostExecute(files);
                try {
                    // Skips every view call once the view is no longer active, since the task can
                    // finish after the view is gone.
                    if (!mView.isActive()) {
                        return;
                    }

                    // A null result from a failure, no data or an unhandled type becomes an empty
                    // list so the size check below can run.
                    if (files == null) {
                        files = new ArrayList<>(1);
                    }

                    switch (mFileType) {
                        case 0:
                            mView.showImages(files);
                            break;
                        case 1:
                            mView.showVideos(files);
                            break;
                        case 3:
                        case 2:
                        case 16:
                        case 17:
                        case 25:
                        case 24:
                            mView.showFiles(files, mFileType);
                            break;
                        // Unhandled types fall back to showImages, and always with an empty list,
                        // because doInBackground returns null for them.
                        default:
                            mView.showImages(files);
                            break;
                    }
                    // The empty or content state is set after the show call for every type.
                    if (files.size() == 0) {
                        mView.showNoFiles();
                    } else {
                        mView.showContent();
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showToast(int resid) {
        MethodUtils.showToast(mView.activity(), resid);
    }

    @Override
    public void createUploadTask(List<XPhoto> list) {
        // Gathers destination settings from the view into a CreateUploadTaskHelper and starts it
        // with uploadAction. OTG upload is chosen only when the class bean exists, has isOtg set
        // and CMDeviceUtils.isCanOtgUploadFile passes.
        new CreateUploadTaskHelper(list, filePath, mFileType)
                .setActivity(mView.activity())
                .setSafeTyBox(mView.classBean().isSafeBox())
                .setDirId(mView.dirId())
                .setDiskSerial(mView.diskSerial())
                .setCover(mView.isCover())
                .setExternal(mView.isExternal())
                .setFilesFolderValue(mView.filesFolderValue())
                .setClassficationBean(mView.classBean())
                .setOtgAction(mView.classBean() != null && mView.classBean().isOtg && CMDeviceUtils.isCanOtgUploadFile(mView.activity()))
                .uploadAction();
    }

    @Override
    public void selectFolder(int tag) {
        try {
            // The event starts with parent 0 and the all-items label; the label is replaced by the
            // classification name further down.
            SMoveEvent sMoveEvent = new SMoveEvent();
            sMoveEvent.TAG = tag;
            sMoveEvent.parentId = 0;
            sMoveEvent.parentName = MethodUtils.getString(R.string.all);
            ClassficationBean classBean = mView.classBean();

            // Picks the title icon from the classification type; types not listed get the unknown
            // icon.
            switch (classBean.getClassficationType()) {
                case Constants.CFileType.PICTURE:
                    sMoveEvent.titleDrawableId = R.drawable.type_image;
                    break;
                case Constants.CFileType.VIDEO:
                    sMoveEvent.titleDrawableId = R.drawable.type_video;
                    break;
                case Constants.CFileType.DOC:
                    sMoveEvent.titleDrawableId = R.drawable.type_word;
                    break;
                case Constants.CFileType.MUSIC:
                    sMoveEvent.titleDrawableId = R.drawable.type_music;
                    break;

                case Constants.CFileType.APK:
                    sMoveEvent.titleDrawableId = R.drawable.type_android;
                    break;

                case Constants.CFileType.ZIP:
                    sMoveEvent.titleDrawableId = R.drawable.type_compress;
                    break;
                case Constants.CFileType.DIR:
                    sMoveEvent.titleDrawableId = R.drawable.type_files;
                    break;
                default:
                    sMoveEvent.titleDrawableId = R.drawable.type_unknown;
                    break;

            }


            Bundle extras = new Bundle();
            // dirId 0 and the safe-box flag are written on the clone that travels in the extras.
            ClassficationBean classficationBean = classBean.clone();
            classficationBean.dirId = sMoveEvent.parentId;
            classficationBean.setSafeBox(classBean.isSafeBox);


            sMoveEvent.parentName = classficationBean.getClassficationName();
            extras.putSerializable("getFileListFromClassType", classficationBean);
            extras.putSerializable("DATA", sMoveEvent);
            extras.putBoolean("root", true);

            // Group uploads with isPlusUpload set mark the event for group upload and open the
            // picker at once, without the disk fields below.
            if (classBean.isGroupFile && classBean.isPlusUpload) {//添加到群组里
                sMoveEvent.mEventDiskStatus = Constants.MoveEventDiskStatus.PLUS_UPLOAD_TO_GROUP;
                sMoveEvent.isChooseGroupFileAction = true;
                BottomSheetActivity.startUploadToDir(mView.activity(), extras);
                return;
            }


            // Safe-box uploads get the default disk's serial, name and sn. Otherwise, when
            // getOnlyOnePan returns a disk, disk info is loaded. Device types other than
            // NEW_LEVEL_DEVICE then set root to false, while NEW_LEVEL_DEVICE gets that disk's
            // fields. With no such disk, the extras keep root true and no disk fields.
            if (classBean.isPlusUpload) {//从手机上传 管理自己的数据
                if (classBean.isSafeBox()) {
                    GetDiskListWXJHttpBaseInter.Model model = GetDiskListWXJHttpBaseInter.defoutDiskSerial();
                    extras.putString("diskSerial", model.diskSerial);
                    extras.putString("diskName", model.name);
                    extras.putString("diskSn", model.sn);

                } else {
                    GetDiskListWXJHttpBaseInter.Model onlyOnePan = GetDiskListWXJHttpBaseInter.getOnlyOnePan();
                    if (onlyOnePan != null) {

                        DeviceManager.getInstance().loadDiskInfoToUpload();

                        if (WorkApp.getDeviceType() != WorkApp.NEW_LEVEL_DEVICE) {
                            extras.putBoolean("root", false);
                        } else {
                            extras.putString("diskSerial", onlyOnePan.diskSerial);
                            extras.putString("diskName", onlyOnePan.name);
                            extras.putString("diskSn", onlyOnePan.sn);
                        }
                    }
                }
            } else {
                // Outside plus-upload, only the safe box adds the default disk fields.
                if (classBean.isSafeBox()) {
                    GetDiskListWXJHttpBaseInter.Model model = GetDiskListWXJHttpBaseInter.defoutDiskSerial();
                    extras.putString("diskSerial", model.diskSerial);
                    extras.putString("diskName", model.name);
                    extras.putString("diskSn", model.sn);
                }
            }
            //直接跳转
            BottomSheetActivity.startUploadToDir(mView.activity(), extras);
        } catch (Throwable throwable) {
            // Any error, such as a null class bean, is printed and the picker is not opened.
            throwable.printStackTrace();
        }

    }

    /**
     * Appends the photos that target lacks, matching by file path. A path repeated within photos
     * is added once, because its first copy is then found in target: for photos with paths a, b, a
     * and a target holding b, target gains a single a. Cost is photos times target comparisons.
     */
    @Override
    public void addXphotos(List<XPhoto> photos, List<XPhoto> target) {
        if (photos != null && photos.size() > 0) {
            for (XPhoto xPhoto : photos) {
                boolean hasAdd = true;
                for (XPhoto xPhoto2 : target) {
                    if (xPhoto.getFile_path().equals(xPhoto2.getFile_path())) {
                        hasAdd = false;
                        break;
                    }
                }

                if (hasAdd) {
                    target.add(xPhoto);
                }
            }
        }
    }

    /**
     * For each photo, removes only the first target entry with the same path; with target paths a,
     * a and photos holding one a, one a remains.
     */
    @Override
    public void removePhotos(List<XPhoto> photos, List<XPhoto> target) {
        if (photos != null && photos.size() > 0) {
            for (XPhoto xPhoto : photos) {
                for (int i = 0; i < target.size(); i++) {

                    if (xPhoto.getFile_path().equals(target.get(i).getFile_path())) {
                        target.remove(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public List<BucketBean> getBucketBeans() {
        return bucketBeans;
    }

    @Override
    public void setAlbumBucketId(String bucketId) {
        // Sets the bucket for the next album load and saves it; no reload is started here.
        mBucketId = bucketId;
        saveLastClickBucketId(bucketId);
    }

    /**
     * Returns an empty BucketBean instead of null when no bucket matches, so setBucketBeans always
     * receives an object.
     */
    private BucketBean getByBucketId(String bucketId) {
        for (BucketBean bean : bucketBeans) {
            if (bean.bucket_id.equals(bucketId)) {
                return bean;
            }
        }
        return new BucketBean();
    }

    @Override
    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onSupportVisible() {
        // Refreshes the album cache only; the bucketBeans field is kept, so loadFiles reuses it
        // while it is non-empty.
        CacheAlbumHepler.getInstance().refreshCache();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
