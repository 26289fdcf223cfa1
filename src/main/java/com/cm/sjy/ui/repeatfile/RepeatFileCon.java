/*
 * Declares the view and presenter contracts for the duplicate-file screens. The main view exposes
 * the disk and folder status widgets and the refresh layout that the presenter drives, and the
 * main presenter exposes the last fetched state record and whether fetching it succeeded.
 */
package com.cm.sjy.ui.repeatfile;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.bean.repeatfile.RepeatFileRecordModel;

public interface RepeatFileCon {
    interface MainView extends BaseView<MainPresenter> {
        ImageView getImgDiskFolder();
        TextView getTxtDiskState();
        ImageView getImgFolder();
        TextView getTxtFolderState();

        SwipeRefreshLayout getSwipeRefreshLayout();

    }

    interface MainPresenter extends BasePresenter {
        RepeatFileRecordModel getStateModel();
        void setStateModeNull();
        boolean isGetStateSuccess();
        void setActivity(Activity activity);
    }

    interface CheckPathView extends BaseView<CheckPathPresenter>{

    }

    interface  CheckPathPresenter extends BasePresenter{

    }
}
