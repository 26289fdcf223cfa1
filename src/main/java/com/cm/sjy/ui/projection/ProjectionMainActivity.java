/*
 * Hosts the projection screen: it checks overlay permission on setup, loads ProjectionFragment
 * with the launch extras, and handles the return from the overlay settings screen.
 */
package com.cm.sjy.ui.projection;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.weixiangji.R;

public class ProjectionMainActivity extends V3AppActivity {
    /**
     * Wall-clock time in milliseconds, captured when the activity object is created.
     */
    public long timeTag = System.currentTimeMillis();

    @Override
    protected void initView() {
        super.initView();
        //展示前 检测一下悬浮窗权限
        ProjectionHelpUtil.getInstance().checkFloatPermission(this, false);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        loadRootFragment(ProjectionFragment.newInstance(getIntent().getExtras()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one checkFloatPermission uses to open the overlay settings. If
        // permission is still missing, a dialog is shown whose confirm button finishes this
        // activity.
        if (requestCode == 2) {
            if (Settings.canDrawOverlays(this)) {
            } else {
                new ConfirmDialog(context, true, null, getStr(R.string.float_permission_is_not), new UpdateData() {
                    @Override
                    public void update() {
                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                }, true, null).show();
            }
        }
    }
}
