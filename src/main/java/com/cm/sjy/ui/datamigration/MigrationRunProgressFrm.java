/*
 * Shows the live progress of a data migration task to a target device. The task id and target
 * device come from the fragment arguments, and the page polls the migration service for transfer
 * progress, showing transferred size, an estimate of minutes left and a stage-based percentage.
 * Polling is a self-rescheduling chain: loadMigrationProgressInfo posts a delayed runnable, and
 * each request's onFinish posts the next one until a status of 3 or a stage of 6 or more is seen.
 * On status 3 the page switches to its error colours and shows a restart button, which re-runs a
 * same-Wi-Fi check and starts a new chain. Cancel asks for confirmation, then cancels the task
 * through the service. Rate samples for the time estimate live in fields shared by all polls of
 * the page.
 */
package com.cm.sjy.ui.datamigration;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.NormalListDialog.BottomActionPopBean;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.datamigration.logic.CheckDevicesAndPhoneInOneWifi;
import com.cm.sjy.ui.datamigration.service.MigrationService;
import com.cm.sjy.ui.datamigration.service.ProgressInfoResp;
import com.cm.sjy.ui.datamigration.view.MigrationProgressView;
import com.cm.sjy.ui.home.v3.ConnectDevcieLogic;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MigrationRunProgressFrm extends BackFragment {
    @ViewInject(R.id.size)
    TextView   sizeTv;
    @ViewInject(R.id.size_dw)
    TextView   sizesdwTv;
    @ViewInject(R.id.times)
    TextView   timesTv;
    @ViewInject(R.id.times_dw)
    TextView   timesdwTv;
    @ViewInject(R.id.progress)
    MigrationProgressView progressBar;
    @ViewInject(R.id.progress_content)
    TextView   progressContentTv;
    @ViewInject(R.id.progress_dwtxt)
    TextView   progressDwTxtTv;
    @ViewInject(R.id.progress_txt)
    TextView   progressTxtTv;
    @ViewInject(R.id.device_sn)
    TextView   deviceSnTv;
    @ViewInject(R.id.step_restart)
    Button   step_restart;
    MigrationService service;
    /**
     * initView reads the progressInfoResp and toDeviceModel arguments and dereferences them, and
     * only the three-argument factory below puts them in the bundle.
     */
    public static MigrationRunProgressFrm newInstance() {
        Bundle args = new Bundle();
        MigrationRunProgressFrm fragment = new MigrationRunProgressFrm();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The device type is not used for display; restartMigrationAction passes it to
     * CheckDevicesAndPhoneInOneWifi together with the target device.
     */
    public static MigrationRunProgressFrm newInstance(DeviceModel toDeviceModel, ProgressInfoResp progressInfoResp, int deviceType) {
        Bundle args = new Bundle();
        MigrationRunProgressFrm fragment = new MigrationRunProgressFrm();
        args.putSerializable("toDeviceModel", toDeviceModel);
        args.putSerializable("progressInfoResp", progressInfoResp);
        args.putInt("transDeviceType", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set once in initView from the starting progress response, then sent with every poll, restart
     * check and cancel request.
     */
    String   taskId              = null;

    @Override protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setNavigationIcon(R.drawable.common_arrows_left_whtie);
        mToolbar.setBackgroundResource(R.color.transparent);
    }

    @Override protected boolean usedImmersionBar() {
        ImmersionBar.with(this).statusBarView(R.id.top_view).navigationBarColor(R.color.white).addTag("MigrationRunProgressFrm").init();
        return true;
    }
    /**
     * Creates the service lazily, so the polling chain and the cancel request share one
     * MigrationService instance.
     */
    private MigrationService api(){
        if(service==null){
            service = new MigrationService();
        }
        return service;
    }

    @Override
    protected void initView() {
        // Starts in the normal blue look with the restart button hidden, before the first poll can
        // report an error.
        setTaskState(false);
        ProgressInfoResp progressInfoResp = (ProgressInfoResp) getArguments().getSerializable("progressInfoResp");
        taskId = progressInfoResp.getTaskId();
        DeviceModel toDeviceModel = (DeviceModel) getArguments().getSerializable("toDeviceModel");
        deviceSnTv.setText(toDeviceModel.deviceSN);
       // true gives a 10 ms delay instead of 5 s, so the first numbers appear almost at once.
       loadMigrationProgressInfo(true);
    }

    @Override
    public void finishActivity() {
        // Leaving this page opens the device list and cancels the P2P connection of the device
        // held by WorkApp, which is read there and not taken from the toDeviceModel argument.
        DeviceListActivity.startActivity(context,true);
        InfoTransLogic.getInstance().cancelConnect(WorkApp.getDeviceModel().getDeviceId());
        super.finishActivity();
    }

    /**
     * The error look uses orange-red and the normal look uses blue. The content text takes the
     * same colour with alpha 0x65, so it is fainter than the percentage.
     */
    private void setTaskState(boolean isMigrationError) {
        progressBar.setMigrationError(isMigrationError);
        progressTxtTv.setTextColor(Color.parseColor(isMigrationError?"#FE502E":"#2DA4FF"));
        progressDwTxtTv.setTextColor(Color.parseColor(isMigrationError?"#FE502E":"#2DA4FF"));
        progressContentTv.setTextColor(Color.parseColor(isMigrationError?"#65FE502E":"#652DA4FF"));

        MethodUtils.setVisible(step_restart, isMigrationError);
    }

    @Event({R.id.step_restart, R.id.step_cancle})
    private void onNewClick(final View view) {
        // Ignores a second tap that comes too soon after the first, so one tap opens only one
        // dialog or cancel flow.
        if (ViewClickUtil.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.step_restart) {
            new NormalListDialog(context,new NormalListDialog.OnDialogListener(){
                @Override public void onItemClick(int position) {
                    // The clicked position is not checked before the restart runs.
                    restartMigrationAction(true);
                }
                @Override public BottomActionPopBean title() {
                    return new BottomActionPopBean(R.string.migration_run_restart);
                }
                @Override public List<BottomActionPopBean> datas(List<BottomActionPopBean> datas) {
                    datas.add(new BottomActionPopBean(getString(R.string.ok_string)));
                    return super.datas(datas);
                }
            }).show();
        } else if (view.getId() == R.id.step_cancle) {
            cancleMigrationAction();
        }
    }

    /**
     * Runs the same-Wi-Fi check for the target device and task. Only its success path changes the
     * page: onFinish is empty, so a failed check leaves the error look and the restart button in
     * place.
     */
    private void restartMigrationAction(boolean isRestart) {
        DeviceModel toDeviceModel = (DeviceModel) getArguments().getSerializable("toDeviceModel");
        int deviceType = getArguments().getInt("transDeviceType");
        new CheckDevicesAndPhoneInOneWifi(context, toDeviceModel, taskId, deviceType, null, new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int statusCode, String errinfo, String data) throws JSONException {
                super.onHttpBaseSuccess(statusCode, errinfo, data);
                setTaskState(false);

                MethodUtils.showToast(context, errinfo);
                // The old polling chain stopped when the error status arrived, so an immediate
                // request is needed to start a new one.
                loadMigrationProgressInfo(true);
            }

            @Override protected void onFinish(boolean success, String errinfo) {

            }
        });
    }

    private void cancleMigrationAction() {
        new NormalListDialog(context,new NormalListDialog.OnDialogListener(){
            @Override public void onItemClick(int position) {
                // The progress dialog stays up until the cancel request's onFinish.
                PDialogUtil.startProgress(context);
                api().cancleTransferTask(taskId, new WXJHttpBaseInter() {
                    @Override
                    public void onFinish() {
                        PDialogUtil.stopProgress();
                    }

                    @Override
                    public void onHttpBaseSuccess(int statusCode, String errinfo, String data) throws JSONException {
                        showToast(errinfo);
                        // Only a successful cancel leaves for the main page. A failure shows the
                        // message and keeps this page and its polling.
                        ConnectDevcieLogic.toMainPage(true, context);
                    }

                    @Override
                    public void onFailure(StateException exception, String errorInfo) {
                        showToast(errorInfo);
                    }
                });
            }
            @Override public BottomActionPopBean title() {
                return new BottomActionPopBean(R.string.migration_run_dialog_cancle_title,R.string.migration_run_dialog_cancle_hint);
            }
            @Override public List<BottomActionPopBean> datas(List<BottomActionPopBean> datas) {
                datas.add(new BottomActionPopBean(getString(R.string.ok_string)).setActionNameColor(R.color.red));
                return super.datas(datas);
            }
        }).show();
    }

    /**
     * These fields carry the previous poll's time and transferred size, plus a sliding window of
     * rate samples in bytes per millisecond, across all calls of praseProgressInfo.
     */
    private long lastRequestTime = 0;
    private long lastRequestCompleteSize = 0;
    private List<Double> rates = new ArrayList<>();
    private void praseProgressInfo(ProgressInfoResp progressInfoResp) throws Throwable {
        long completeSize = progressInfoResp.getCompleteSize();
        // The helper returns a number string and a unit string. A zero number is shown as "0" with
        // the unit hidden.
        String[] completeSize_fit = CMConvertUtils.byte2FitMemorySizeInStrings(completeSize);
        if (completeSize_fit[0].equals("0") || completeSize_fit[0].equals("0.0")) {
            sizeTv.setText("0");
            sizesdwTv.setVisibility(View.GONE);
        } else {
            sizeTv.setText(completeSize_fit[0]);
            sizesdwTv.setVisibility(View.VISIBLE);
            sizesdwTv.setText(completeSize_fit[1]);
        }
        long AllSize = progressInfoResp.getAllSize();
        // Gives the transferred fraction from 0 to 1, or 0 when either size is zero, so no
        // division by zero happens.
        double progress = completeSize != 0 && AllSize != 0 ? (double) completeSize / AllSize : 0;
        long time = 0;
        try {
            double rate = 0;//byte/毫秒
            // A sample is the bytes gained since the last poll divided by the milliseconds
            // elapsed. A zero or unchanged size adds a 0 sample, so each poll adds exactly one
            // sample.
            if (completeSize != 0 && completeSize != lastRequestCompleteSize) {
                rate = (completeSize - lastRequestCompleteSize) / (double) (System.currentTimeMillis() - lastRequestTime);
                rates.add(rate);//byte/毫秒
            } else {
                rates.add(0D);
            }
            lastRequestTime = System.currentTimeMillis();
            lastRequestCompleteSize = completeSize;
            // After each add the oldest sample is dropped once there are more than five. This
            // keeps five samples at most, and no estimate is made before the fifth poll.
            if(rates.size()>5){
                rates.remove(0);
            }
            if(rates.size()>=5){
                double sumRate = 0;
                for (Double rateTemp : rates) {
                    sumRate+=rateTemp;
                }
                // Example: samples 100, 100, 0, 100 and 200 average to 100 bytes/ms, so 6,000,000
                // bytes left gives 60,000 ms, which is 1 minute. If all samples are 0, the
                // division gives Infinity, the cast gives Long.MAX_VALUE, and the minutes exceed
                // the two-day limit, so time becomes 0.
                double ArpTATE = sumRate/rates.size();
                time = (long)((AllSize-completeSize)/ArpTATE); //ms
                time = TimeUnit.MILLISECONDS.toMinutes(time);//min
                // During the transfer stage an estimate that rounds down to 0 minutes is shown as
                // 1, so the time field does not fall back to "- -" near the end.
                if(progressInfoResp.getTask_start()==3&&time==0){
                    time = 1;
                }
                //大于2天  不显示时间
                if(time>60*48){
                    time = 0;
                }
            }
        } catch (Throwable throwable) {
            // Any failure in the estimate shows "- -" instead of stopping the rest of the update.
            time = 0;
            throwable.printStackTrace();
        }
        // A time of 0 covers too few samples, no rate, estimates over two days and errors. All of
        // these show "- -" with the unit hidden.
        if (time > 0) {
            timesTv.setText(time + "");
            timesdwTv.setVisibility(View.VISIBLE);
            timesdwTv.setText("Min");
        } else {
            timesTv.setText("- -");
            timesdwTv.setVisibility(View.GONE);
        }
        // Stages 0 and 1 map to 0%, stage 2 to 5%, stage 3 to 5% plus 90% of the transferred
        // fraction, stage 4 to 95%, stage 5 to 98%, and stage 6 or more to 100%.
        if (progressInfoResp.getTask_start() == 0) {
            progressBar.setProgress(0);
            progressTxtTv.setText("0");
            progressContentTv.setText(R.string.migration_run_step0_tips);
        } else if (progressInfoResp.getTask_start() == 1) {
            progressBar.setProgress(0);
            progressTxtTv.setText("0");
            progressContentTv.setText(R.string.migration_run_step1_tips);
        } else if (progressInfoResp.getTask_start() == 2) {
            progressBar.setProgress(5);
            progressTxtTv.setText("5");
            progressContentTv.setText(R.string.migration_run_step2_tips);
        } else if (progressInfoResp.getTask_start() == 3) {
             // Example: with 30% of the bytes transferred, 5 + 0.9 × 30 = 32, formatted as "32.00"
             // and shown as "32".
             progress = 0.05 * 100 + 0.9 * (progress) * 100;
            // Locale.US keeps the decimal separator a dot, which the ".00" replacement and
            // Double.parseDouble below rely on.
            DecimalFormat decimalFormat = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String str = decimalFormat.format(progress);
            // Only an exact ".00" is removed, so "32.50" keeps its decimals.
            str = str.replace(".00", "");

            progressBar.setProgress(Double.parseDouble(str));
            progressTxtTv.setText(str);
            progressContentTv.setText(R.string.migration_run_step3_tips);
        } else if (progressInfoResp.getTask_start() == 4) {
            progressBar.setProgress(95);
            progressTxtTv.setText("95");
            progressContentTv.setText(R.string.migration_run_step4_tips);
        } else if (progressInfoResp.getTask_start() == 5) {
            progressBar.setProgress(98);
            progressTxtTv.setText("98");
            progressContentTv.setText(R.string.migration_run_step5_tips);
        } else if (progressInfoResp.getTask_start() >= 6) {
            progressBar.setProgress(100);
            progressTxtTv.setText("100");
            progressContentTv.setText(R.string.migration_run_step6_tips);

            // Reaching stage 6 or higher opens the success page, and polling stops there.
            start(MigrationSuccessfulFm.newInstance(taskId));
        }
    }

    /**
     * isRequestNow chooses a 10 ms delay instead of 5 s, and it lets the request run even while
     * the page is hidden.
     */
    private void loadMigrationProgressInfo(boolean isRequestNow) {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // While this page is hidden, scheduled polls skip the request and simply
                // reschedule, until the page is removed. An immediate request is still sent.
                if (!isSupportVisible() && !isRequestNow) {
                    if (isAdded()) loadMigrationProgressInfo(false);
                    return;
                }
                api().transferProgressInfo(taskId, new WXJHttpBaseInter() {
                    // These flags belong to one request. onFinish reads them to decide whether to
                    // post the next poll.
                    boolean migrationError = false;
                    boolean migrationFinished = false;
                    @Override
                    public void onFinish() {
                       // An error status, the finished stage or the page's removal ends the chain.
                       // Only a restart starts a new one, through loadMigrationProgressInfo(true).
                       if(!migrationError && !migrationFinished && isAdded()) {
                           loadMigrationProgressInfo(false);
                       }
                    }

                    @Override
                    public void onHttpBaseSuccess(int statusCode, String errinfo, String data) throws JSONException {
                        try {
                            // The progress JSON arrives in the data argument. An empty value
                            // sends no update, and polling continues.
                            if(!StringUtils.isEmptyOrNull(data)) {
                                Gson gson = GsonUtils.createGson();
                                ProgressInfoResp progressInfoResp = gson.fromJson(data, ProgressInfoResp.class);
                                // A response that parses to null returns with both flags false, so
                                // polling goes on.
                                if (progressInfoResp == null) {
                                    return;
                                } else if (progressInfoResp.getStatus() == 3) {//错误
                                    // The numbers are still rendered before the page turns red, so
                                    // the last known size and stage stay visible next to the
                                    // restart button.
                                    praseProgressInfo(progressInfoResp);
                                    migrationError = true;
                                    setTaskState(true);
                                } else {
                                    praseProgressInfo(progressInfoResp);
                                    // Set after rendering, so the stage-6 branch of
                                    // praseProgressInfo has already opened the success page by
                                    // this point.
                                    migrationFinished = progressInfoResp.getTask_start() >= 6;
                                }
                            }
                        } catch (Throwable e) {
                            // An exception is logged, and a flag that was not set before the throw
                            // stays false. If praseProgressInfo throws on an error response, the
                            // chain keeps polling.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHttpBaseFinished(int statusCode, String errinfo, String data) {
                        super.onHttpBaseFinished(statusCode, errinfo, data);

                    }

                    // A failed request shows nothing and leaves both flags false.
                    @Override
                    public void onFailure(StateException exception, String errorInfo) {
                    }
                });
            }
        }, isRequestNow ? 10 : 5 * 1000);
        }

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    @Override
    protected int getContentView() {
        // The layout must contain every view id injected above, including step_restart and
        // step_cancle.
        return R.layout.fm_migration_run_progress;
    }
}
