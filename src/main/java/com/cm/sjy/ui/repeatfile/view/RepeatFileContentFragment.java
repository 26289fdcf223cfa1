/*
 * Home screen of file deduplication, acting as the view for RepeatFileMainPresenter. The presenter
 * is started whenever the fragment becomes visible or is pulled to refresh, and it reports whether
 * the task state was fetched, along with the task record (getStateModel) that the card taps act
 * on. Tapping the folder or disk card with no active task lets the user pick a file kind in
 * RepeatFileChoseTypeDialog, which then starts a task or opens a disk or folder picker. An
 * existing task of the same kind opens its result or progress screen, and one of the other kind
 * can be ended on the device and replaced after a confirmation.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cc.cume.usb.device.utils.LogUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.SRVFragment;
import com.cm.sjy.bean.repeatfile.RepeatFileRecordModel;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.v3.StartRepeatTaskRMReq;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.ui.guide.GudieDialogLogic;
import com.cm.sjy.ui.repeatfile.RepeatFileCon;
import com.cm.sjy.ui.repeatfile.RepeatFileMainPresenter;
import com.cm.sjy.ui.upload.disk.RemoteFileForDiskContentFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文件去重首页
 */
public class RepeatFileContentFragment extends BackFragment implements RepeatFileCon.MainView, SwipeRefreshLayout.OnRefreshListener {
    RepeatFileCon.MainPresenter mPresenter;
    @ViewInject(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * These are the file kinds sent to the device as select type; video is 3 and music is 2, so
     * the values do not follow the tile order in the chooser sheet.
     */
    public static final int  PHOTO_TYPE=1;
    public static final int  MUSIC_TYPE=2;
    public static final int  VIDEO_TYPE=3;
    public static final int  DOC_TYPE=4;
    @Override
    protected int getContentView() {
        return R.layout.fragment_repeate_file_main;
    }

    @ViewInject(R.id.txt_folder_state)
    TextView txt_folder_state;
    @ViewInject(R.id.txt_disk_state)
    TextView txt_disk_state;

    @ViewInject(R.id.folder_right)
    ImageView folder_right;
    @ViewInject(R.id.disk_right)
    ImageView disk_right;
    @ViewInject(R.id.cv_folder)
    CardView cv_folder;
    @ViewInject(R.id.cv_disk)
    CardView cv_disk;

    public static RepeatFileContentFragment newInstance() {
        Bundle args = new Bundle();
        RepeatFileContentFragment fragment = new RepeatFileContentFragment();
        fragment.setArguments(args);
        // The presenter is attached here, before the fragment is shown; a fragment recreated by
        // the system gets it in initView, so onClick can use mPresenter without a null check.
        fragment.setPresenter(new RepeatFileMainPresenter(fragment));
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.repeate_file);
        if (mPresenter == null) {
            setPresenter(new RepeatFileMainPresenter(this));
        }
        // The presenter gets the host activity's context each time the view is built, including
        // after recreation.
        mPresenter.setActivity(context);
        SRVFragment.setColorSchemeColors(mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        new GudieDialogLogic().repeatFile(context,cv_folder,cv_disk);
    }
    /**
     * This is the file kind chosen in the sheet. It defaults to PHOTO_TYPE and keeps its last
     * value if the sheet reports a position outside 0 to 3, and noStartDealData reads this field
     * rather than taking it as an argument.
     */
    int selectType=1;

    @Event(value = {R.id.cv_folder, R.id.cv_disk})
    private void onClick(View v) {
        // Repeated taps on the same card within the guard's window are dropped, so only one dialog
        // or screen opens.
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;
        // Taps are refused until the task state has been fetched successfully, because every
        // branch below depends on it.
        if (!mPresenter.isGetStateSuccess()) {
            showToast(R.string.repeat_file_getstate_fail);
            return;
        }
        RepeatFileRecordModel recordModel= mPresenter.getStateModel();
        clickType=0;
        int mTitleName=R.string.dir_repeate_file;
        if (v.getId() == R.id.cv_disk) {
            mTitleName =R.string.disk_repeate_file;
            clickType=1;
            MethodUtils.onUMengEvent(getContext(),"EVENT_335");
        }else {
            MethodUtils.onUMengEvent(getContext(),"EVENT_334");
        }
        //判断是否有正在执行的任务
        if (recordModel==null || recordModel.getState()==2 || recordModel.getState() == -1){
            showSelectType(clickType,mTitleName);
            return;
        }

        //已有任务的去重类型与当前选择的类型不同
        if (recordModel.getRepeatType()!=clickType){
            boolean isRuning=false;
            // State 0 picks the message for a task that is still running; any other state here
            // gets the message for a finished task.
            if ( recordModel.getState() == 0) {
                isRuning=true;
            }
            int finalMTitleName = mTitleName;
            ConfirmDialog dialog;
            dialog=new ConfirmDialog(context, null,
                    getStr(isRuning ?R.string.repeat_file_task_is_runing_stop:R.string.repeat_file_task_is_success_stop),
                    getStr(R.string.repeat_file_restart), getStr(R.string.string_cancel),new UpdateData(){

                @Override
                public void update() {
                    // Confirming sends repeatTaskRMComplete, and the chooser opens only once that
                    // call succeeds.
                    toCompleteAction(clickType, finalMTitleName);
                }

                @Override
                public void cancel() {

                }
            },true);
            dialog.show();
        }else{
            dealData(recordModel,clickType);
        }
    }

    private void toCompleteAction(int clickType, int mTitleName) {
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().repeatTaskRMComplete(new WXJHttpBaseInter() {
            // Only onHttpBaseSuccess sets this flag. onFinish reads it to choose between resetting
            // the view and showing a failure toast, and the empty onFailure leaves it false.
            boolean isSuccess=false;
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                if (isSuccess){
                    // After the device reports success, the cached record is dropped and both
                    // status rows are hidden, so the old task no longer shows before the chooser
                    // opens.
                    mPresenter.setStateModeNull();
                    getImgDiskFolder().setVisibility(View.GONE);
                    getTxtDiskState().setVisibility(View.GONE);
                    getImgFolder().setVisibility(View.GONE);
                    getTxtFolderState().setVisibility(View.GONE);
                    showSelectType(clickType,mTitleName);
                }else{
                    MethodUtils.showToast(context,R.string.operation_fail);
                }
            }

            @Override
            public void onFailure(StateException stateException, String msg) {

            }

            @Override
            public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                isSuccess=true;
            }

            @Override
            public void onHttpBaseFinished(int code, String msg, String result) {
                super.onHttpBaseFinished(code, msg, result);
            }
        });
    }

    private void showSelectType( int clickType,int mTitleName) {
        new RepeatFileChoseTypeDialog(context, mTitleName, new OnItemClickListener(){
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sheet positions map to type codes here. Tapping the third tile (position 2,
                // music) sets selectType to MUSIC_TYPE, which is 2, and the fourth tile (position
                // 3) sets DOC_TYPE, which is 4.
                if (position==0){
                    selectType=PHOTO_TYPE;
                }else if (position==1){
                    selectType=VIDEO_TYPE;
                }else if (position==2){
                    selectType=MUSIC_TYPE;
                }else if (position==3){
                    selectType=DOC_TYPE;
                }
                // clickType here is the parameter captured when the sheet was shown, not the
                // field.
                toRepeat(clickType,selectType);
            }
        }).show();
    }

    private void toRepeat(int clickType, int selectType) {
        RepeatFileRecordModel recordModel = mPresenter.getStateModel();
        // Only clickType is passed on; the chosen kind reaches noStartDealData through the
        // selectType field, set just before this call.
        noStartDealData(clickType);
    }

    /**
     * 点击的去重类型：0 文件夹去重，1 磁盘去重
     */
    int clickType=0;
    /**
     * 未开始任务，处理数据
     * @param data
     */
    private void noStartDealData(int data) {
        // With exactly one disk (diskNum 1 and a one-item list), no disk picker is needed. A disk
        // task then starts at once on that disk's serial number, and a folder task opens the
        // folder picker for that disk; otherwise the choice goes to the bottom-sheet disk picker.
        List<DiskInfoBean> disks = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
        if (CMDeviceUtils.getDeviceInfo2().diskNum==1 && disks!=null && disks.size()==1){
            LogUtils.d("只有一个磁盘,直接开启去重任务");
            String name=disks.get(0).getName();
            String serialNo=disks.get(0).getSerialNo();
            // data is the click type: 1 for disk and 0 for folder.
            if (data==1){
                PDialogUtil.startProgress(context);
                StartRepeatTaskRMReq bean=new StartRepeatTaskRMReq();
                bean.setSerialNo(serialNo);
                bean.setRepeatType(1);
                bean.setSelectType(selectType);
                DeviceCmdAgent.getInstance().startRepeatTaskRM(bean, new WXJHttpBaseInter(){
                    @Override
                    public void onFailure(StateException stateException, String msg) {
                        PDialogUtil.stopProgress();
                        showToast(msg);
                    }

                    @Override
                    public void onHttpBaseSuccess(int code, String msg, String result) throws JSONException {
                        PDialogUtil.stopProgress();
                        // The progress screen opens with 1, the disk repeat type; unlike
                        // chooseDiskRepeat, this call does not finish the host activity.
                        RepeatFileProcessActivity.startActivity(context,1);
                    }

                    @Override
                    public void onHttpBaseFinished(int code, String msg, String result) {
                        super.onHttpBaseFinished(code, msg, result);
                        PDialogUtil.stopProgress();
                        showToast(msg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }else{
                RepeatFileSelectDirActivity.startActivity(context,serialNo,name,selectType);
            }
        }else{
            // Both branches pass the chosen kind; only SHOW_TYPE differs between disk and folder
            // dedup.
            Bundle bundle=new Bundle();
            if (data==1){
                bundle.putInt("selectType",selectType);
                // REPEAT_FILE_DISK is used for disk dedup and REPEAT_FILE_FILE for folder dedup;
                // the picker sheet handles each value in its own way.
                bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.REPEAT_FILE_DISK);
            }else{
                bundle.putInt("selectType",selectType);
                bundle.putInt(RemoteFileForDiskContentFragment.SHOW_TYPE, RemoteFileForDiskContentFragment.REPEAT_FILE_FILE);
            }

            BottomSheetActivity.startChooseDisk(context,bundle);
        }
    }


    /**
     * 有去重任务，处理数据
     */
    private void dealData(RepeatFileRecordModel recordModel, int data) {
        // State 1 opens the screen for handling the found duplicates. Any other state that reaches
        // here, such as a running task (0), opens the progress screen with the click type.
        if (recordModel.getState()==1){
            LogUtils.d("处理去重数据");
            RepeatFileDealActivity.startActivity(context);
        }else {
            LogUtils.d("查看去重进度页面");
            RepeatFileProcessActivity.startActivity(context, data);
        }
    }

    @Override
    public void setPresenter(RepeatFileCon.MainPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    /**
     * These getters expose the injected status views; toCompleteAction hides all four of them
     * after a task is ended.
     */
    @Override
    public TextView getTxtFolderState() {
        return txt_folder_state;
    }

    @Override
    public TextView getTxtDiskState() {
        return txt_disk_state;
    }

    @Override
    public ImageView getImgFolder() {
        return folder_right;
    }

    @Override
    public ImageView getImgDiskFolder() {
        return disk_right;
    }

    @Override
    public void onSupportVisible() {
        // The presenter is started each time this fragment becomes visible, including on return
        // from the screens it opens.
        super.onSupportVisible();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is forced on and pulling is disabled, so a second refresh cannot start while
        // this one runs. This class never re-enables the layout itself; the layout stays reachable
        // through getSwipeRefreshLayout.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setEnabled(false);

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }


}
