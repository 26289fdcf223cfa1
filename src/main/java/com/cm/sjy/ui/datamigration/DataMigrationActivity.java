/*
 * Picks which data-migration screen to host from the extras of its launching intent. The three
 * static launchers each set a different combination of extras, and the lazy getters cache those
 * extras in fields the first time they are read. getContentView swaps in a different layout when
 * the confirm-page flag is set. initFragments uses the same flag to load the confirm fragment,
 * loads the progress fragment when the progress response carries a task id, and loads the main
 * migration fragment otherwise.
 */
package com.cm.sjy.ui.datamigration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

public class DataMigrationActivity extends V3AppActivity {

    ProgressInfoResp progressInfoResp;
    int transDeviceType;

    DeviceModel deviceModel;

    /**
     * Launches with an empty progress response and no device or type, so initFragments can only
     * take the progress branch if that new object already reports a task id.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DataMigrationActivity.class);
        intent.putExtra("progressInfoResp", new ProgressInfoResp());
        context.startActivity(intent);
    }


    /**
     * Launches straight into progress tracking for an existing transfer task on the given target
     * device.
     */
    public static void startActivity(Context context, DeviceModel deviceModel, ProgressInfoResp progressInfoResp, int transDeviceType) {
        Intent intent = new Intent(context, DataMigrationActivity.class);
        intent.putExtra("toDeviceModel", deviceModel);
        intent.putExtra("progressInfoResp", progressInfoResp);
        intent.putExtra("transDeviceType", transDeviceType);
        context.startActivity(intent);
    }

    /**
     * Sets only the confirm-page flag, which getContentView and initFragments both check before
     * anything else.
     */
    public static void startActivityInfo(Context context) {
        Intent intent = new Intent(context, DataMigrationActivity.class);
        intent.putExtra("toConfirmPage", true);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getContentView() {
        // The confirm page needs its own base layout, so the same flag is read here before
        // fragments are created.
        boolean toConfirmPage = getIntent().getBooleanExtra("toConfirmPage", false);
        if (toConfirmPage) {
            return R.layout.activity_base_new;
        } else {
            return super.getContentView();
        }
    }

    private DeviceModel deviceModel() {
        if (deviceModel == null) {
            deviceModel = (DeviceModel) getIntent().getSerializableExtra("toDeviceModel");
        }
        return deviceModel;
    }

    private ProgressInfoResp progressInfoResp() {
        if (progressInfoResp == null) {
            progressInfoResp = (ProgressInfoResp) getIntent().getSerializableExtra("progressInfoResp");
        }
        return progressInfoResp;
    }

    /**
     * A field value of 0 is treated as unread, so an explicit extra of 0 is read again on every
     * call, and a missing extra gives 1.
     */
    private int transDeviceType() {
        if (transDeviceType == 0) {
            transDeviceType = getIntent().getIntExtra("transDeviceType", 1);
        }
        return transDeviceType;
    }

    @Override
    protected void initFragments(Bundle bundle) {
        super.initFragments(bundle);
        // Fills the cached fields up front so the null check on progressInfoResp below sees the
        // intent value.
        deviceModel();
        progressInfoResp();
        transDeviceType();
        boolean toConfirmPage = getIntent().getBooleanExtra("toConfirmPage", false);
        if (toConfirmPage) {
            loadRootFragment(MigrationConfirmactionFm2.newInstance());
        } else {
            if (progressInfoResp != null && !StringUtils.isEmptyOrNull(progressInfoResp().getTaskId())) {
                // Stores the type on the shared device info before the progress fragment is
                // created.
                CMDeviceUtils.getDeviceInfo2().transDeviceType = transDeviceType();
                loadRootFragment(MigrationRunProgressFrm2.newInstance(deviceModel(), progressInfoResp(), transDeviceType()));
            } else {
                loadRootFragment(MigrationMianFm.newInstance());
            }
        }

    }


}
