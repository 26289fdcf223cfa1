/*
 * Groups the view and presenter contracts for two contact screens. The backup main page shows the
 * latest backup and the local contact count. The record list page pages through backups, restores
 * one and deletes several. Each view is tied to its presenter type through BaseView's generic
 * parameter, and the presenter calls back into the view when data arrives.
 */
package com.cm.sjy.ui.backup.contact.cp;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.BaseView;
import com.cm.sjy.ui.backup.contact.CRecordListFm;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class CMainCon {

    ////============================联系人备份

    public interface MainView extends BaseView<MainPresenter> {

        SupportActivity activity();

        void refreshDeviceTip(GetBakDataResponse.BakListEntity  bakNum);
        void refreshContactCount(int bakNum);
    }

    public interface MainPresenter extends BasePresenter {
        int bakRecordNum();
        void getBakData();
        void getContactCount();
        int getLocalContactCount();
    }


    ////============================联系人恢复

    public interface RecoedView extends BaseView<RecordPresenter> {
        /**
         * Called after a page of records has loaded.
         */
        void setRecordList();
        /**
         * Receives whether the delete request succeeded.
         */
        void refreshPage(boolean isResult);
        void restoreResult();
        int pageNo();
        CRecordListFm getFm();
        RelativeLayout getMainView();
    }

    public interface RecordPresenter extends BasePresenter {
        void reSetRecord(Context context, GetBakDataResponse.BakListEntity record, BaseSupportActivity activity);

        void deleteRecord(Context context, List<GetBakDataResponse.BakListEntity> record);

        int getContactCount();
    }
}
