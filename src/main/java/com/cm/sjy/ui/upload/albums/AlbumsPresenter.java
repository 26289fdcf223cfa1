/*
 * Loads the image albums off the main thread and hands them to the view, which shows either the
 * grid or the empty notice. The constructor binds the presenter to the view, and start only runs
 * loadAlbums.
 */
package com.cm.sjy.ui.upload.albums;

import android.os.AsyncTask;

import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.database.MediaUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumsPresenter implements AlbumsContract.Presenter {

    private AlbumsContract.View mView;

    public AlbumsPresenter(AlbumsContract.View view) {
        mView = CheckUtils.checkNotNull(view, "view cannot be null");
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        loadAlbums();
    }

    @Override
    public void loadAlbums() {
        // Runs on the thread-pool executor, not the default serial one, so it does not queue
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, List<BucketBean>>() {
            @Override
            protected List<BucketBean> doInBackground(Void... params) {
                try {
                    return MediaUtils.getInstance().findImgAlbum();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                // A failed query yields null, and onPostExecute treats null the same as an empty
                // result.
                return null;
            }

            @Override
            protected void onPostExecute(List<BucketBean> o) {
                super.onPostExecute(o);
                try {
                    // The view may not be able to handle UI updates anymore
                    if (!mView.isActive()) {
                        return;
                    }
                    List<BucketBean> films = o;
                    // Null becomes an empty list, so a failed load shows the no-albums toast
                    // rather than an empty grid.
                    if (films == null) {
                        films = new ArrayList<>(1);
                    }
                    if (films.size() == 0) {
                        mView.showNoAlbums();
                    } else {
                        mView.showAlbums(films);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void openAlbum(BucketBean bucketBean) {
        // Routes straight back to the view, which starts the file list activity.
        mView.showAlbumDetailsUi(bucketBean);
    }


}
