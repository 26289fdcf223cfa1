/*
 * Pairs the album-list view with its presenter: the presenter loads albums and handles opens, and
 * the view shows the grid, an empty notice or an album's files.
 */
package com.cm.sjy.ui.upload.albums;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.bean.BucketBean;

import java.util.List;

public interface AlbumsContract {

    interface View extends BaseView<Presenter> {

        void showAlbums(List<BucketBean> albums);

        void showNoAlbums();

        void showAlbumDetailsUi(BucketBean bucketBean);
    }

    interface Presenter extends BasePresenter {

        void loadAlbums();

        void openAlbum(BucketBean bucketBean);

    }


}
