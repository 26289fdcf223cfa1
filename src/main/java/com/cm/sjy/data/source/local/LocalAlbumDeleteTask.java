/*
 * Runs on CMAsyncTask and deletes the entries returned by items() from the upload data source.
 * Arguments passed to execute are ignored.
 */
package com.cm.sjy.data.source.local;

import android.app.Activity;

import com.cm.sjy.base.CMAsyncTask;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalAlbumDeleteTask extends CMAsyncTask<List<XPhoto>, Void, Void> {

    private boolean isSync = false;

    public LocalAlbumDeleteTask(Activity context, boolean isFullscreen) {
        super(context, isFullscreen);
    }

    @Override
    protected Void doInBackground(List<XPhoto>... lists) {
        UploadLocalDataSource.getInstance().deleteImageSectionBean(items());
        return null;
    }

    public List<XPhoto> items() {
        // The base returns an empty list, so the deletion has entries only when a subclass
        // overrides this.
        return new ArrayList<>();
    }

}
