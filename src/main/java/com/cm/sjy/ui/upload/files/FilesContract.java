/*
 * Declares the two sides of the upload file picker. The presenter loads local files, changes
 * selection lists and starts uploads. The view renders the results and supplies the settings the
 * presenter reads, such as the class bean, directory id and disk serial.
 */
package com.cm.sjy.ui.upload.files;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.XPhoto;

import java.util.List;

public interface FilesContract {
    /**
     * Implemented by FilesPresenter, whose constructor calls setPresenter on the view.
     */
    interface Presenter extends BasePresenter {
        void loadFiles();

        void createUploadTask(List<XPhoto> list);

        void selectFolder(int tag);

        void addXphotos(List<XPhoto> loadingImgs, List<XPhoto> listSelect);

        void removePhotos(List<XPhoto> list, List<XPhoto> loadingImgs);

        List<BucketBean> getBucketBeans();

        void setAlbumBucketId(String mBucketId);

        void setFileType(int mFileType);

        void setFilePath(String filePath);

        void onSupportVisible();
    }

    interface View extends BaseView<Presenter> {
        void showLoading();

        void setBucketBeans(BucketBean bucketBean);

        void showImages(List<XPhoto> files);

        void showVideos(List<XPhoto> files);

        void showFiles(List<XPhoto> files, int fileType);

        void showContent();

        void showNoFiles();

        BaseSupportActivity activity();

        ClassficationBean classBean();

        boolean isCover();

        String filesFolderValue();

        int dirId();

        boolean isExternal();

        String diskSerial();

        void presenterSetTitle(String name);
    }
}
