/*
 * Waiting screen for a migration whose progress is still zero. It shows the target SN with texts
 * chosen by transDeviceType and records the old and new devices in MigrationSuccessfulFm's static
 * fields. It plays a Lottie animation from shortly after setup until the fragment is destroyed.
 * Each time the page becomes visible, an admin device polls the task's progress and moves to the
 * success screen once task_start reaches 6. Admins can also cancel the task.
 */
package com.cm.sjy.ui.datamigration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：进度是0时的页面
 */
public class MigrationRunNoProgressFrm extends BackFragment {
    @ViewInject(R.id.migration_run_no_progress_sn)
    TextView migration_run_no_progress_sn;

    @ViewInject(R.id.migration_run_no_progress_title)
    TextView migration_run_no_progress_title;

    @ViewInject(R.id.migration_run_no_progress_content)
    TextView migration_run_no_progress_content;

    @ViewInject(R.id.lottie_gif)
    LottieAnimationView lottie_gif;

    @ViewInject(R.id.step_cancle)
    Button step_cancle;

    /**
     * Task id taken from the progress info argument; the progress query and the cancel request
     * both use it.
     */
    String taskId = null;

    /**
     * Arguments are read back in initView under these same keys.
     */
    public static MigrationRunNoProgressFrm newInstance(DeviceModel deviceModel, ProgressInfoResp progressInfoResp, int transDeviceType) {
        Bundle args = new Bundle();
        MigrationRunNoProgressFrm fragment = new MigrationRunNoProgressFrm();
        args.putSerializable("toDeviceModel", deviceModel);
        args.putSerializable("progressInfoResp", progressInfoResp);
        args.putInt("transDeviceType", transDeviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        ProgressInfoResp progressInfoResp = (ProgressInfoResp) getArguments().getSerializable("progressInfoResp");
        taskId = progressInfoResp.getTaskId();
       // The animation starts 300ms after setup rather than right away.
       x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimator();
            }
        },300);
        // Only admins get the cancel button.
        MethodUtils.setVisible(step_cancle, CMDeviceUtils.isDeviceAdmin());
        DeviceModel deviceModel = (DeviceModel) getArguments().getSerializable("toDeviceModel");
        migration_run_no_progress_sn.setText(deviceModel.deviceSN);
        int transDeviceType = getArguments().getInt("transDeviceType");
        // With type 2 the device in use is recorded as the new device and the passed device as the
        // old one. Any other value reverses them and always uses the user text.
        if (transDeviceType == 2) {
            migration_run_no_progress_title.setText(R.string.migration_run_no_progress_to_title);
            if (CMDeviceUtils.isDeviceAdmin()) {
                migration_run_no_progress_content.setText(R.string.migration_run_no_progress_to_content_admin);
            } else {
                migration_run_no_progress_content.setText(R.string.migration_run_no_progress_to_content_user);
            }
            MigrationSuccessfulFm.newDeviceModel = WorkApp.getDeviceModel();
            MigrationSuccessfulFm.oldDeviceModel = deviceModel;
        } else {
            MigrationSuccessfulFm.newDeviceModel = deviceModel;
            MigrationSuccessfulFm.oldDeviceModel = WorkApp.getDeviceModel();
            migration_run_no_progress_title.setText(R.string.migration_run_no_progress_from_title);
            migration_run_no_progress_content.setText(R.string.migration_run_no_progress_from_content_user);
        }
    }

    /**
     * Restarts the animation from frame 0. Any error is logged and the page is left as it is.
     */
    private void startAnimator() {
        try {
            lottie_gif.setVisibility(View.VISIBLE);
            lottie_gif.setProgress(0.0f);
            lottie_gif.playAnimation();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void stopAnimator() {
        try {
            lottie_gif.cancelAnimation();
            lottie_gif.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        stopAnimator();
        super.onDestroy();
    }

    /**
     * Leaving this page opens the device list and drops the connection to the current device
     * before the activity closes.
     */
    @Override
    public void finishActivity() {
        DeviceListActivity.startActivity(context, true);
        InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
        super.finishActivity();
    }

    @Event(R.id.step_cancle)
    private void onNewClick(View view) {
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        cancleMigrationAction();
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    /**
     * Each time the page becomes visible, admins query progress once; there is no timer, so the
     * page updates only on each new visit.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (CMDeviceUtils.isDeviceAdmin()) {
            loadTransferProgressInfo();
        }
    }

    private void loadTransferProgressInfo() {
        new MigrationService().transferProgressInfo(taskId, new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                try {
                    if (!StringUtils.isEmptyOrNull(data)) {
                        ProgressInfoResp progressInfoResp = GsonUtils.createGson().fromJson(data, ProgressInfoResp.class);
                        if (progressInfoResp != null) {
                            // A task_start of 5 keeps this page; 6 or more opens the success
                            // screen for this task id.
                            if (progressInfoResp.getTask_start() >= 6) {
                                start(MigrationSuccessfulFm.newInstance(taskId));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            // Failures and finish are ignored, so the page simply stays and the next visible event
            // queries again.
            @Override
            public void onFailure(StateException error, String res) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * The cancel request is sent only after the user confirms the dialog; choosing cancel does
     * nothing.
     */
    private void cancleMigrationAction() {
        ConfirmDialog dialog = new ConfirmDialog(getContext(), MethodUtils.getString(R.string.migration_run_cancle_tips),
                new UpdateData() {
                    @Override
                    public void update() {
                        PDialogUtil.startProgress(context);
                        new MigrationService().cancleTransferTask(taskId, new WXJHttpBaseInter() {
                            @Override
                            public void onFinish() {
                                PDialogUtil.stopProgress();
                            }

                            @Override
                            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                                // On success the server's message is shown and the app returns to
                                // the main page.
                                showToast(info);
                                ConnectDevcieLogic.toMainPage(true, context);
                            }

                            @Override
                            public void onFailure(StateException error, String res) {
                                showToast(res);
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                }, MethodUtils.getString(R.string.ok_string), MethodUtils.getString(R.string.cancel), true);
        // Gives the dialog's cancel text the base blue color before it is shown.
        dialog.setCanceViewColor(R.color.base_blue);
        dialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_migration_run_no_progress;
    }
}
