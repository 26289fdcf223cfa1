/*
 * Finds devices on the local network by UDP search and lists them so the user can pick one to
 * bind. scanDevice starts a round: it registers mSearchCallback with UDPHelper, asks DeviceManager
 * to search, and primes the Handler. The HANDLE_CHECK message counts mScanTime down once a second,
 * and HANDLE_SCAN redraws the progress and repeats the search every fifth second. Results reach
 * mSearchCallback and are added to result on the UI thread. When the 19 s timeout fires,
 * updSearchFinish shows a rescan dialog or a retry footer; isSacning is set during a round and
 * gates the countdown and the visibility callbacks.
 */
package com.cm.sjy.ui.device.add;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.event.NetWorkChangeEvent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.localaccount.UdpSearchAdapter;
import com.cm.sjy.ui.qrcode.QRCodeResultActiviy;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.UDPHelper;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.RoundProgressBar;
import com.cm.weixiangji.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import views.LockableBottomSheetBehavior;

public class UdpSearchDeviceFm extends RVFragment<DeviceModel, BaseViewHolder, UdpSearchAdapter> {
    /**
     * Length of one scan round in seconds; it is also the progress ring's maximum, so the ring
     * fills as mScanTime falls.
     */
    private static final int TIME_OUT = 20;
    private static final int HANDLE_SCAN = 0;
    private static final int HANDLE_TIME_OUT = 1;
    private static final int HANDLE_CHECK = 2;



    @ViewInject(R.id.top_dialog_tx1)
    TextView top_dialog_tx1;

    @ViewInject(R.id.pb)
    RoundProgressBar pb;

    @ViewInject(R.id.txt_progress)
    TextView txt_progress;

    @ViewInject(R.id.device_add_scan_tips)
    TextView device_add_scan_tips;


    @ViewInject(R.id.layout_progress)
    View layout_progress;



    @ViewInject(R.id.bottom_sheet)
    View mBottomSheet;

    LockableBottomSheetBehavior mBehavior;
    /**
     * True from scanDevice until the countdown ends or the sheet is closed; while true, visibility
     * changes neither start nor close a round.
     */
    boolean isSacning = false;
    /**
     * Seconds left in the current round; HANDLE_CHECK lowers it and puts it back to TIME_OUT when
     * a round ends.
     */
    int mScanTime=TIME_OUT;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what== HANDLE_SCAN){
                device_add_scan_tips.setVisibility(View.VISIBLE);
                layout_progress.setVisibility(View.VISIBLE);
                // Progress is the time used so far, e.g. mScanTime 15 gives 5 of 20.
                pb.setProgress(TIME_OUT-mScanTime);
                txt_progress.setText(mScanTime+"s");
                if(mScanTime>=0){
                    layout_progress.setVisibility(View.VISIBLE);
                    device_add_scan_tips.setText(R.string.device_add_scan_tips);
                }
                // With the countdown going 19, 18 … 1, this repeats the search at 15, 10 and 5
                // seconds left.
                if(mScanTime%5==0){
                    DeviceManager.getInstance().searchDevice(false);
                }
            }else if(msg.what== HANDLE_TIME_OUT){
                updSearchFinish();
            }else if(msg.what==HANDLE_CHECK){
                // count down once per second while scanning
                if(mScanTime>1&&isSacning){
                    mScanTime-=1;
                    handler.sendEmptyMessage(HANDLE_SCAN);
                    handler.removeMessages(HANDLE_CHECK);
                    handler.sendEmptyMessageDelayed(HANDLE_CHECK,1000);
                }else{
                    // Reached once mScanTime is 1 or scanning was stopped; resetting here leaves
                    // the next round starting from TIME_OUT.
                    isSacning = false;
                    mScanTime=TIME_OUT;
                    handler.removeMessages(HANDLE_SCAN);
                    handler.removeMessages(HANDLE_CHECK);
                    layout_progress.setVisibility(View.INVISIBLE);
                    device_add_scan_tips.setText(R.string.device_add_scan_end_tips);

                }
            }
            return false;
        }
    });
    /**
     * Devices found in the current round; scanDevice replaces it with a new list, so results never
     * carry over between rounds.
     */
    List<DeviceModel> result = new ArrayList<>();
    private View mFooterView;
    private NoScanDeviceDialog noScanDeviceDialog;

    public static UdpSearchDeviceFm newInstance() {
        UdpSearchDeviceFm fragment = new UdpSearchDeviceFm();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setV3Back();
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.device_add_scan_title);
        top_dialog_tx1.setText(R.string.device_add_title_tips);
        pb.setMax(TIME_OUT);
        pb.setProgress(0);
        txt_progress.setText(TIME_OUT+"s");
        mBehavior = (LockableBottomSheetBehavior) BottomSheetBehavior.from(mBottomSheet);
        // Locks the sheet so the user can't drag it; it is opened and closed only through peek
        // height and state changes in code.
        mBehavior.setLocked(true);
        mBehavior.setLockedOutSide(false);
    }

    @Override
    protected UdpSearchAdapter initAdapter() {
        UdpSearchAdapter adapter = new UdpSearchAdapter();
        adapter.setShowCurrent(false);
        return adapter;
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The double-click guard is keyed by position, so quick taps on the same row open
                // the bind screen only once.
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                DeviceModel deviceModel = mAdapter.getItem(position);
                // Hands the chosen device's serial number to the bind screen and closes this
                // screen, so the user does not come back to the list.
                QRCodeResultActiviy.startBindDeviceUI(context,deviceModel.deviceSN,null);
                finishActivity();
            }
        };
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // A round already running is left alone; otherwise a new one starts 10 ms later via the
        // xUtils task queue.
        if(isSacning){
            return;
        }
        x.task().postDelayed(()->{
            scanDevice();
        },10);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // The sheet is closed only when no round is running.
        if(isSacning){
            return;
        }
        closeSacnCumeBox();
    }

    /**
     * After 100 ms, clears the scanning flag, hides the sheet, cancels the pending timeout and
     * detaches the UDP callback so later results are ignored; any error is swallowed.
     */
    private void closeSacnCumeBox(){
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    isSacning = false;
                    mBehavior.setPeekHeight(0);
                    handler.removeMessages(HANDLE_TIME_OUT);
                    mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    UDPHelper.getInstance().setCallBack(null);
                }catch (Throwable e){

                }

            }
        },100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isSacning = false;
    }



    private void scanDevice() {
        if (noScanDeviceDialog != null) {
            // Cleared before dismiss(), whose dismiss callback runs at once and finishes the
            // activity while the field is still set.
            NoScanDeviceDialog dialog = noScanDeviceDialog;
            noScanDeviceDialog = null;
            dialog.dismiss();
        }
        // Set before the countdown is primed, since HANDLE_CHECK only counts down while this is
        // true.
        isSacning = true;
        mAdapter.removeAllFooterView();
        // A new list drops the previous round's devices and removes the old retry footer from
        // view.
        result=new ArrayList<>();
        mAdapter.setNewData(result);
        UDPHelper.getInstance().setCallBack(mSearchCallback);
        DeviceManager.getInstance().searchDevice(false);
        handler.removeMessages(HANDLE_CHECK);
        // Removing pending messages first keeps a single countdown chain even when scanDevice is
        // called mid-round, such as on a network change.
        handler.sendEmptyMessageDelayed(HANDLE_CHECK,0);
        handler.removeMessages(HANDLE_TIME_OUT);
        // The timeout is 19 s so the finish logic runs about when the countdown reaches its last
        // second.
        handler.sendEmptyMessageDelayed(HANDLE_TIME_OUT,19*1000);
    }


    private void updSearchFinish() {
        LogUtil.i("searchFinished-->mResults--size:" + mAdapter.getData().size());
        try {
            // An empty list opens the dialog; a non-empty one gets a retry footer below the
            // results.
            if (mAdapter.getData().size() == 0) {
                noScanDeviceDialog = new NoScanDeviceDialog();
                noScanDeviceDialog.setContentString(R.string.loacl_udp_search_empty_tips);
                noScanDeviceDialog.setSingleActionCallBack(new BaseFullBottomSheetFragment.SingleActionCallBack() {
                    // Records that the dismissal came from the action button, so onDismiss can
                    // tell a rescan from the user closing the dialog.
                    boolean isActionToDismiss = false;
                    @Override
                    public void onAction() {
                        isActionToDismiss= true;
                        x.task().postDelayed(() -> scanDevice(),1);
                    }

                    @Override
                    public void onDismiss() {
                        // Finishes the screen only if the user closed the dialog without choosing
                        // rescan; scanDevice clears noScanDeviceDialog before dismissing it, so
                        // its own dismissal does not finish.
                        if (!isActionToDismiss && noScanDeviceDialog != null) {
                            finishActivity();
                        }
                    }
                });
                noScanDeviceDialog.show(context.getSupportFragmentManager(), "NoScanDeviceDialog");
            } else {
                // Inflated again after each non-empty round; scanDevice removes all footers first,
                // so only one retry button shows.
                mFooterView = inflate(R.layout.views_ble_scan_device_retry_footerview);
                mFooterView.findViewById(R.id.retry_scan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                            return;
                        }
                        //隐藏底部sheet
                        mBehavior.setPeekHeight(0);
                        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        x.task().postDelayed(() -> scanDevice(),1);
                    }
                });
                mAdapter.addFooterView(mFooterView);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Receives each UDP reply; work is moved to the UI thread because the list and sheet are
     * touched there.
     */
    private UDPHelper.UDPSearchCallBack mSearchCallback = new UDPHelper.UDPSearchCallBack() {
        @Override
        public void onResult(DeviceModel deviceModel) {
            context.runOnUiThread(()->{
                try {
                    // Replies without new port info are dropped.
                    if (!deviceModel.hasNewPortInfo()) {
                        return;
                    }
                    // Duplicates are found with DeviceModel's equals, so a device answering each
                    // repeated search is listed once.
                    if(result.contains(deviceModel)){
                        return;
                    }

                    // When the app has a current device id, the matching device goes to the top of
                    // the list; others are appended in arrival order.
                    if (!StringUtils.isEmptyOrNull(WorkApp.getDeviceModel().getDeviceId())) {
                        if (deviceModel.getDeviceId().equals(WorkApp.getDeviceModel().getDeviceId())) {
                            result.add(0, deviceModel);
                        } else {
                            result.add(deviceModel);
                        }
                    } else {
                        result.add(deviceModel);
                    }

                    mAdapter.setNewData(result);
                    if (!mAdapter.getData().isEmpty()) {
                        // A peek height of 0 means the sheet is hidden, so the first result of a
                        // round raises it to 170 dp and expands it.
                        if (mBehavior.getPeekHeight() == 0) {
                            mBehavior.setPeekHeight(getDimen(R.dimen.dp170));
                            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.e(e.toString());
                }
            });


        }

        @Override
        public boolean hasAccessId() {
            return false;
        }
    };

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts a 16 dp gap above every row, the first included.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }


    @Override
    public void onNetWorkChangeEvent(NetWorkChangeEvent netWorkChangeEvent) {
        super.onNetWorkChangeEvent(netWorkChangeEvent);
        // Any network change starts a fresh round and drops the results found so far.
        scanDevice();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_v3_device_scan;
    }
}
