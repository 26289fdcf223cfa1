/*
 * Shows the live progress of a device data-migration task and reacts when it fails or finishes.
 * The arguments carry the task id, the target device and a direction flag. initView copies the old
 * and new device into MigrationSuccessfulFm's static fields, and onLazyInitView starts a polling
 * chain in loadMigrationProgressInfo that feeds each MigrationService response to
 * praseProgressInfo. That method turns the server stage and byte counts into a percentage and a
 * remaining-time estimate, using a rate history kept across calls, and opens the success screen at
 * the last stage. An error status switches the layout to its error state, where an admin can
 * restart after a network check or cancel the task.
 */
package com.cm.sjy.ui.datamigration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.datamigration.logic.CheckDevicesAndPhoneInOneWifi;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 迁移任务进度条
 */
public class MigrationRunProgressFrm2 extends BackFragment {

    @ViewInject(R.id.progress)
    ProgressBar progress;
    @ViewInject(R.id.progress_txt)
    TextView progress_txt;
    @ViewInject(R.id.migration_data_value)
    TextView migration_data_value;
    @ViewInject(R.id.migration_time_value)
    TextView migration_time_value;
    @ViewInject(R.id.step_restart)
    Button step_restart;
    @ViewInject(R.id.btn_to_devicelist)
    Button btn_to_devicelist;
    @ViewInject(R.id.normal_tips)
    TextView normal_tips;
    @ViewInject(R.id.error_tips1)
    TextView error_tips1;
    @ViewInject(R.id.error_tips2)
    TextView error_tips2;
    /**
     * Set from the progressInfoResp argument in initView; the progress, cancel and restart
     * requests all send it.
     */
    String taskId = null;
    MigrationService service;

    /**
     * Creates the MigrationService on first use and reuses it for both polling and cancelling.
     */
    private MigrationService api() {
        if (service == null) {
            service = new MigrationService();
        }
        return service;
    }

    public static MigrationRunProgressFrm2 newInstance() {
        Bundle bundle = new Bundle();
        MigrationRunProgressFrm2 fm = new MigrationRunProgressFrm2();
        fm.setArguments(bundle);
        return fm;
    }

    /**
     * Stores the target device, the first progress response and the transfer direction under the
     * keys that initView and restartMigrationAction read back.
     */
    public static MigrationRunProgressFrm2 newInstance(DeviceModel deviceModel, ProgressInfoResp progressInfo, int transDeviceType) {
        Bundle bundle = new Bundle();
        MigrationRunProgressFrm2 fm = new MigrationRunProgressFrm2();
        bundle.putSerializable("toDeviceModel", deviceModel);
        bundle.putSerializable("progressInfoResp", progressInfo);
        bundle.putInt("transDeviceType", transDeviceType);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_migration_run_progress2;
    }

    @Override
    protected void initView() {
        MethodUtils.onUMengEvent(context, "EVENT_386_5");
        setV3CenterTitle(R.string.migration_title);
        // Starts in the normal layout; only a poll that returns status 3 switches to the error
        // layout.
        setTaskState(false);
        ProgressInfoResp bean = (ProgressInfoResp) getArguments().getSerializable("progressInfoResp");
        taskId = bean.getTaskId();
        // Admins get a cancel button, others a button that only leaves to the device list (see
        // onNewClick).
        if (CMDeviceUtils.isDeviceAdmin()) {
            btn_to_devicelist.setText(R.string.migration_run_cancle);
        } else {
            btn_to_devicelist.setText(R.string.migration_run_to_devicelist);
        }
        DeviceModel deviceModel = (DeviceModel) getArguments().getSerializable("toDeviceModel");
        // Defaults to 1 when the key is absent. With 1 the current WorkApp device is the old one
        // and the argument device is the new one; any other value swaps them. The success screen
        // displays these static fields.
        int transDeviceType = getArguments().getInt("transDeviceType", 1);
        if (transDeviceType == 1) {
            MigrationSuccessfulFm.newDeviceModel = deviceModel;
            MigrationSuccessfulFm.oldDeviceModel = WorkApp.getDeviceModel();
        } else {
            MigrationSuccessfulFm.newDeviceModel = WorkApp.getDeviceModel();
            MigrationSuccessfulFm.oldDeviceModel = deviceModel;
        }
        progress.setProgress(0);
        progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "0%"));

    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // first=true makes the first request go out after 10 ms instead of 5 s.
        loadMigrationProgressInfo(true);

    }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    /**
     * Opens the device list and drops the InfoTransLogic connection to the current device before
     * the base class closes the activity.
     */
    @Override
    public void finishActivity() {
        DeviceListActivity.startActivity(context, true);
        InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
        super.finishActivity();

    }

    /**
     * true shows restart and both error tips, hides the normal tip, uses the error bar drawable
     * and blanks the time text; false does the reverse. The last block then hides restart and the
     * second tip for non-admins, whichever branch ran.
     */
    private void setTaskState(boolean error) {
        if (error) {
            MethodUtils.setVisible(step_restart, true);
            MethodUtils.setVisible(normal_tips, false);
            MethodUtils.setVisible(error_tips1, true);
            MethodUtils.setVisible(error_tips2, true);
            progress.setProgressDrawable(getResources().getDrawable(R.drawable.migration_progress_horizontal_error));
            migration_time_value.setText("- -");
        } else {
            MethodUtils.setVisible(step_restart, false);
            MethodUtils.setVisible(normal_tips, true);
            MethodUtils.setVisible(error_tips1, false);
            MethodUtils.setVisible(error_tips2, false);
            progress.setProgressDrawable(getResources().getDrawable(R.drawable.migration_progress_horizontal));
        }
        if (!CMDeviceUtils.isDeviceAdmin()) {
            // 不是管理员，不可操作
            MethodUtils.setVisible(error_tips2, false);
            MethodUtils.setVisible(step_restart, false);
        }
    }


    @Event({R.id.step_restart, R.id.btn_to_devicelist})
    private void onNewClick(View view) {
        // Ignores rapid repeat taps so the dialog or the cancel flow does not open twice.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.step_restart) {
            // Confirms through a list dialog whose only added item is OK; clicking any item starts
            // the restart.
            new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

                @Override
                public NormalListDialog.BottomActionPopBean title() {
                    return new NormalListDialog.BottomActionPopBean(R.string.migration_run_restart);
                }

                @Override
                public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                    list.add(new NormalListDialog.BottomActionPopBean(getString(R.string.ok_string)));
                    return super.datas(list);
                }

                @Override
                public void onItemClick(int position) {
                    restartMigrationAction(true);
                }
            }).show();

        } else if (view.getId() == R.id.btn_to_devicelist) {
            if (CMDeviceUtils.isDeviceAdmin()) {
                cancleMigrationAction();
            } else {
                finishActivity();
            }
        }
    }


    private void restartMigrationAction(boolean isRestart) {
        //检查ipc和手机网络
        DeviceModel deviceModel = this.getArguments().getSerializable("toDeviceModel") != null ? (DeviceModel) this.getArguments().getSerializable("toDeviceModel") : null;
        int transDeviceType = this.getArguments().getInt("transDeviceType");
        // On success the layout returns to normal and polling restarts with first=true, because
        // the earlier chain stopped once the error status set bug.
        new CheckDevicesAndPhoneInOneWifi(context, deviceModel, taskId, transDeviceType, null,new ActionCallback(){
            @Override
            public void onHttpBaseSuccess(int code, String msg,String data) throws JSONException {
                super.onHttpBaseSuccess(code,msg,data);
                //重新开启
                setTaskState(false);
                MethodUtils.showToast(context, msg);
                loadMigrationProgressInfo(true);

            }

            @Override
            protected void onFinish(boolean success, String msg) {
            }
        });

    }

    private void cancleMigrationAction() {
        // After confirmation a blocking progress dialog is shown until onFinish; success goes to
        // the main page, failure only shows the message.
        new ConfirmDialog(getContext(), MethodUtils.getString(R.string.migration_run_cancle_tips), new UpdateData() {
            @Override
            public void update() {
                PDialogUtil.startProgress(context);
                api().cancleTransferTask(taskId, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {

                        showToast(msg);
                        ConnectDevcieLogic.toMainPage(true, context);
                    }

                    @Override
                    public void onFailure(StateException stateException, String msg) {
                        showToast(msg);

                    }
                });

            }

            @Override
            public void cancel() {

            }
        }, MethodUtils.getString(R.string.ok_string),
                MethodUtils.getString(R.string.cancel), true)
                .setCanceViewColor(R.color.base_blue)
                .show();
    }


    /**
     * The last five per-poll transfer rates in bytes per ms; their average drives the time
     * estimate.
     */
    private List<Double> rates = new ArrayList<>();
    /**
     * Time and byte count of the previous praseProgressInfo call. Because lastRequestTime starts
     * at 0, the first sample with data divides by the whole current epoch time and comes out near
     * zero.
     */
    private long lastRequestTime = 0;
    private long lastRequestCompleteSize = 0;

    /**
     * Runs on each poll. It writes the transferred amount, adds one rate sample, estimates the
     * minutes left, then sets the bar from the stage. Throwable stays in the signature so callers
     * can catch whatever it raises.
     */
    private void praseProgressInfo(ProgressInfoResp progressInfo) throws Throwable {
        long completeSize = progressInfo.getCompleteSize();
        String[] completeData = CMConvertUtils.byte2FitMemorySizeInStrings(completeSize);
        // The helper returns the number and the unit separately; a zero number is shown as a bare
        // "0" with no unit.
        if (!completeData[0].equals("0") && !completeData[0].equals("0.0")) {
            migration_data_value.setText(completeData[0] + completeData[1]);
        } else {
            migration_data_value.setText("0");
        }

        long allSize = progressInfo.getAllSize();
        long migration_complete_time = 0;
        try {
            // A sample counts as progress only when bytes moved since the last call; otherwise 0
            // is recorded, so stalled polls pull the average down. Example: 10,485,760 more bytes
            // over 5000 ms gives about 2097 bytes/ms.
            if ((completeSize != 0) && (completeSize != lastRequestCompleteSize)) {
                long timeInterval = System.currentTimeMillis() - lastRequestTime;
                double rate = (double) (completeSize - lastRequestCompleteSize) / (double) timeInterval;
                rates.add(rate);
            } else {
                rates.add(0d);
            }
            lastRequestTime = System.currentTimeMillis();
            lastRequestCompleteSize = completeSize;
            // Drops the oldest sample so the window stays at five.
            if (rates.size() > 5) {
                rates.remove(0);
            }
            if (rates.size() >= 1) {
                double allRate = 0d;
                for (double temp : rates) {
                    allRate = allRate + temp;
                }
                double rate = allRate / rates.size();//当前速率byte/ms
                // Remaining bytes divided by the average rate gives ms, truncated to whole
                // minutes. Example: 1,073,741,824 bytes at 2097 bytes/ms is about 512,037 ms,
                // shown as 8 minutes. With an average of 0 the division gives Infinity, the cast
                // yields Long.MAX_VALUE, and the 48-hour cap below turns that into "- -".
                double timeScale = (double) (allSize - completeSize) / rate;//需要的时间ms
                migration_complete_time = TimeUnit.MILLISECONDS.toMinutes((long) timeScale);//需要的时间minute

            }
            // Only during transfer (stage 3) is a sub-minute estimate shown as 1 minute; other
            // stages show "- -" for 0.
            if (progressInfo.getTask_start() == 3 && migration_complete_time == 0) {
                migration_complete_time = 1; //没有小于1分钟的时候按1分钟显示
            }
            // 最长显示48小时
            if (migration_complete_time > 48 * 60) {
                migration_complete_time = 0;
            }
        } catch (Throwable e) {
            migration_complete_time = 0;
            e.printStackTrace();
        }
        if (migration_complete_time > 0) {
            migration_time_value.setText(MethodUtils.getString(R.string.migration_run_time_value, migration_complete_time));
        } else {
            migration_time_value.setText("- -");
        }
        // task_start：服务器返回的迁移阶段
        if (progressInfo.getTask_start() == 0) {
            progress.setProgress(0);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "0%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step0_tips));
        } else if (progressInfo.getTask_start() == 1) {
            progress.setProgress(0);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "0%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step0_tips));
        } else if (progressInfo.getTask_start() == 2) {
            progress.setProgress(5);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "5%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step2_tips));
        } else if (progressInfo.getTask_start() == 3) {
            double d = 0;
            // Guards against 0/0 before any size is known, so the bar then shows 5%.
            if (completeSize != 0 && allSize != 0) {
                d = (double) completeSize / (double) allSize;
            }
            // Scales the byte fraction into 5..95. Example: 250 of 1000 gives 5 + 22.5 = 27.5,
            // formatted "27.50", so the bar is 27 and the text "27.5%". 0.5 gives "50.00", cut to
            // "50", shown as "50.0%". Locale.US keeps a dot separator so the replace and
            // parseDouble both work.
            d = 5 + d * 100 * 0.9;
            DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String temp = decimalFormat.format(d).replace(".00", "");
            progress.setProgress((int) Double.parseDouble(temp));
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, Double.parseDouble(temp) + "%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step3_tips));
        } else if (progressInfo.getTask_start() == 4) {
            progress.setProgress(95);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "95%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step4_tips));
        } else if (progressInfo.getTask_start() == 5) {
            progress.setProgress(98);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "98%"));
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step5_tips));
        } else if (progressInfo.getTask_start() >= 6) {
            progress.setProgress(100);
            progress_txt.setText(MethodUtils.getString(R.string.migration_progress, "100%"));
            // The success fragment is started from the same stage test that sets finished in the
            // poll callback, so polling stops as it opens.
            LogUtils.i(MethodUtils.getString(R.string.migration_run_step6_tips));
            //进入成功页面
            start(MigrationSuccessfulFm.newInstance(taskId));
        }
    }

    /**
     * Polls progress every 5 seconds, or 10 ms for the first call. While the fragment is hidden,
     * later rounds skip the request and just reschedule. The chain stops on an error status, at
     * the finished stage, or once the fragment is removed.
     */
    private void loadMigrationProgressInfo(boolean first) {

        // The first round sends its request even when the fragment is not visible; later hidden
        // rounds only reschedule while the fragment is attached.
        x.task().postDelayed(() -> {
            if ((!isSupportVisible()) && first == false) {
                if (isAdded()) loadMigrationProgressInfo(false);
            } else {
                api().transferProgressInfo(taskId, new WXJHttpBaseInter() {
                    // Flags for this one request. onFinish reschedules only when both are still
                    // false, so a failure or an unparsable body leaves the chain running, provided
                    // onFinish is called for them.
                    boolean bug = false;
                    boolean finished = false;

                    @Override
                    public void onFinish() {
                        if (!bug && !finished) {
                            if (isAdded()) {
                                loadMigrationProgressInfo(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(StateException stateException, String msg) {
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String data) throws JSONException {
                        // Parse and render exceptions are swallowed here, leaving bug and finished
                        // false so polling continues.
                        try {
                            if (!StringUtils.isEmptyOrNull(data)) {
                                ProgressInfoResp progressInfoResp = GsonUtils.createGson().fromJson(data, ProgressInfoResp.class);
                                if (progressInfoResp != null) {
                                    // The progress is still rendered first. setTaskState(true)
                                    // runs afterwards so it overwrites the time text that
                                    // praseProgressInfo wrote, and bug ends the chain.
                                    if (progressInfoResp.getStatus() == 3) {//出错
                                        praseProgressInfo(progressInfoResp);
                                        bug = true;
                                        setTaskState(true);
                                    } else {
                                        praseProgressInfo(progressInfoResp);
                                        // Uses the same stage 6 threshold at which
                                        // praseProgressInfo opens the success page.
                                        finished = progressInfoResp.getTask_start() >= 6;
                                    }

                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onHttpBaseFinished(int code, String msg, String data) {
                        super.onHttpBaseFinished(code, msg, data);
                    }
                });
            }
        }, first ? 10 : 5000);


    }

}
