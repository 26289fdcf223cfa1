/*
 * Declares the contract between the peripheral list screen and its presenter: the presenter loads
 * data and opens a clicked row, and the view shows an error code, the loaded rows or the end of a
 * refresh.
 */
package com.cm.sjy.ui.peripheral;

import com.cm.sjy.base.BasePresenter;
import com.cm.sjy.base.BaseView;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 外设界面
 */

public interface PeripheralCon {
    interface PeripheralPresenter extends BasePresenter {
        void loadData();

        void toPage(SupportActivity context, int position);
    }

    interface PeripheralView extends BaseView<PeripheralPresenter> {

        void showError(int code);

        void showSuccess(List<PeripheralFm.PeripheralModel> list);

        void showFinish();
    }
}
