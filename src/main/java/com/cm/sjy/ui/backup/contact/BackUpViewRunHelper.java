/*
 * Runs a contact backup or a contact restore and folds each stage's progress into one 0–100 value
 * for whichever result listeners are set. Backup counts local contacts, then hands off to
 * BackUpContactHelper: its generation progress fills 0–80 and upload events fill 80–100. Restore
 * checks that the device is online, downloads the chosen backup through DownloadHelper (mapped to
 * 0–50), then imports the file through BackUpContactHelper (mapped to 50–100). Both flows end in
 * handleSuccess or handleFailure, which notify both listeners. The activity must be set before a
 * run, because the toast, the finishing check and the limit dialog use it.
 */
package com.cm.sjy.ui.backup.contact;

import android.text.TextUtils;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.UploadMessageEvent;
import com.cm.sjy.http.DownloadCallback;
import com.cm.sjy.listener.OnSimpleBackUpListener;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.backup.BackUpTimeHelper;
import com.cm.sjy.ui.backup.contact.cp.GetBakDataResponse;
import com.cm.sjy.utils.DownloadHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.UploadFileHelper;
import com.cm.weixiangji.R;

import java.io.File;
import java.util.List;

import org.xutils.x;

public class BackUpViewRunHelper {

    private static final String TAG = "BackUpView---";
    /**
     * Contact count read when a backup starts. It is the divisor for step-one progress, so
     * backupContacts stops before any upload when it is zero.
     */
    int localContactCount = 0;
    public BaseSupportActivity activity;
    //备份占比
    static final float STEP1_WEIGHT = 0.8f;
    static final float STEP2_WEIGHT  = 0.2f;
    /**
     * Percent bounds of the two backup steps: step one runs from 0 up to 80 (weight 0.8) and step
     * two from 80 up to 100 (weight 0.2).
     */
    static final int STEP1_START  = 0;
    static final int STEP2_START  = 80;
    static final int STEP2_END  = 100;


    public void setActivity(BaseSupportActivity activity) {
        this.activity = activity;
    }

    /**
     * 备份联系人
     */
    public void backupContacts() {
            // The backup time is stamped before anything else, so it changes even when there are
            // no contacts or the backup later fails.
            BackUpTimeHelper.setContactBackUpTime();

            localContactCount=BackUpContactHelper.getContactNum();

            // With no contacts, success is reported at once and nothing is generated or uploaded.
            // This also keeps the step-one division from running with a zero divisor.
            if (localContactCount==0) {
                handleSuccess(null);
                return;
            }

            createMd5();
    }

    /**
     * 第一步:备份(生成md5并上传)
     */
    private void createMd5() {
        BackUpContactHelper.getInstance().backupContacts(new OnSimpleBackUpListener(){
            @Override
            public void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            public void onProgressUpdate(int progress) {
                final int max = STEP2_START;
                // Integer math first, then the weight: 50 of 200 contacts gives 50*100/200 = 25,
                // then 25*0.8 + 0 = 20. The result is capped at 80 so step one never enters step
                // two's range.
                int percent = (int) (progress * 100 / localContactCount *STEP1_WEIGHT+STEP1_START);
                percent = percent > max ? max : percent;
                refreshProgress(percent, 100);
            }

            @Override
            public void onError() {
                MethodUtils.showToast(activity,MethodUtils.getString(R.string.create_backup_fail));
                handleFailure(null, false);
            }

            @Override
            public void onPostExecute(String uplodParamentJson) {
                super.onPostExecute(uplodParamentJson);

            }
        }, new UploadFileHelper.OnUploadMsgEvenResult(){
            @Override public void  onUploadMsgEvenResult(UploadMessageEvent   resultUploadMessageEvent ){
                try {
                    // Once the activity is finishing, every upload event becomes a plain failure
                    // and the rest of the handling, including the log line, is skipped.
                    if (activity.isFinishing()) {
                        handleFailure(resultUploadMessageEvent, false);
                        return;
                    }
                    switch (resultUploadMessageEvent.msgWhat){
                        case UploadMessageEvent.MsgWhat.uploadProgress:
                        {
                            // For example, 512 of 1024 gives 512*100/1024 = 50, then 50*0.2 + 80 =
                            // 90, capped at 100. A total of zero or less yields 0, which
                            // refreshProgress ignores.
                            int progress = (resultUploadMessageEvent.total <= 0) ? 0
                                    : (int) (resultUploadMessageEvent.current * 100 / resultUploadMessageEvent.total*STEP2_WEIGHT+STEP2_START);
                            final int max = STEP2_END;
                            progress = progress > max ? max : progress;
                            refreshProgress(progress, 100);
                            break;
                        }
                        case UploadMessageEvent.MsgWhat.serverHasFile:
                            // 上传完成
                            refreshProgress(100, 100);

                            // The bar is shown full first, and success follows 500 ms later;
                            // handleSuccess adds its own 10 ms delay on top.
                            x.task().postDelayed(() -> handleSuccess(resultUploadMessageEvent), 500);
                            break;
                        default:
                            // A cancel fails with isStop true, a reported uploadSuccess counts as
                            // success, and any other event code counts as failure.
                            if(resultUploadMessageEvent.msgWhat==UploadMessageEvent.MsgWhat.cancel){
                                handleFailure(resultUploadMessageEvent, true);
                            }else if(resultUploadMessageEvent.msgWhat==UploadMessageEvent.MsgWhat.uploadSuccess){
                                handleSuccess(resultUploadMessageEvent);
                            }else{
                                handleFailure(resultUploadMessageEvent, false);
                            }
                            break;
                    }

                    LogUtils.i(TAG,  resultUploadMessageEvent.toString());
                }catch (Throwable e){
                    LogUtils.e(e.toString());
                    handleFailure(resultUploadMessageEvent, false);
                }
            }
        });
    }


    /**
     * 刷新进度
     *
     * @param current     当前值
     * @param totalLength 总值
     */
    protected void refreshProgress(long current, long totalLength) {
        // A current of zero is dropped, so listeners never receive 0. Otherwise the value is
        // scaled to a percent of totalLength and clamped to 0..100; the callers here always pass
        // 100, so (90, 100) reports 90.
        if (current == 0)
            return;
        try {
            long progress = totalLength != 0 ? current * 100l / totalLength : 0l;
            progress = (progress > 100l ? 100l : (progress < 0 ? 0 : progress));
            System.out.println("progress:"+current);
            if(contactRunResult!=null)
                contactRunResult.progress((int)progress);

            if(contactRestoreRunResult!=null)
                contactRestoreRunResult.progress((int)progress);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 备份完成
     *
     * @param resultUploadMessageEvent 备份结果
     */
    private void handleSuccess(UploadMessageEvent resultUploadMessageEvent) {
        // Success is posted with a 10 ms delay, and each listener that has been set is told.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(contactRunResult!=null)
                    contactRunResult.success();
                if(contactRestoreRunResult!=null)
                    contactRestoreRunResult.success();
            }
        },10);

    }

    /**
     * 备份失败
     */
    private void handleFailure(UploadMessageEvent resultUploadMessageEvent, boolean isStop) {
        // Server codes 10001 (storage full) and 10002 (backup count at its limit) show a dialog
        // and then call fail(false). Any other case, including a null event, calls fail(true) and
        // returns; if showing the dialog throws, the code still falls through to fail(false).
        try {
            if (resultUploadMessageEvent != null && resultUploadMessageEvent.serverResponseCode == 10001) {
                showStopReson(MethodUtils.getString(R.string.contact_bak_stroag_not_enough));
            } else if (resultUploadMessageEvent != null && resultUploadMessageEvent.serverResponseCode == 10002) {
                showStopReson(MethodUtils.getString(R.string.contact_bak_count_is_max));

            } else {
                if(contactRunResult!=null)
                    contactRunResult.fail(true);
                if(contactRestoreRunResult!=null)
                    contactRestoreRunResult.fail(true);

                return;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        if(contactRunResult!=null)
            contactRunResult.fail(false);
        if(contactRestoreRunResult!=null)
            contactRestoreRunResult.fail(false);
    }

    /**
     * 停止备份的原因
     */
    private void showStopReson(final String hint){
        // The dialog shows the stop title with the given hint, and its single item opens
        // CRecordListFm on the activity.
        NormalListDialog dialog=new NormalListDialog(activity, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                activity.start(CRecordListFm.newInstance());
            }
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contact_bak_stop),hint);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                list.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.contact_bak_tolist)));
                return super.datas(list);
            }
        });
        dialog.show();
    }


    /**
     * 恢复联系人
     */
    public void restore(final GetBakDataResponse.BakListEntity entity) {
        // After a 500 ms delay the device's online state is checked. When it is offline,
        // handleFailure gets a null event, so listeners receive fail(true) and no download starts.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (InfoTransLogic.getInstance()
                        .deviceIsOnline(12)) {
                    new DownloadHelper().downLoadFile(entity, new BakCallBack(entity));
                } else {
                    handleFailure(null, false);
                }
            }
        }, 500);

    }
    /**
     * Keeps the backup entry so restoreContacts can use its item count once the download finishes.
     * Each callback re-posts its work after a short delay instead of acting inline.
     */
    private class BakCallBack extends DownloadCallback {
        GetBakDataResponse.BakListEntity entity;
        public BakCallBack(GetBakDataResponse.BakListEntity entity) {
            this.entity=entity;
        }


        @Override
        public void onSuccess(File result) {
            x.task().postDelayed(() -> restoreContacts(entity,result), 100);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            x.task().postDelayed(() -> handleFailure(null,false), 100);

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            x.task().postDelayed(() -> restoreLoading(total, current), 1);
        }

    }

    /**
     * Download progress fills the first half of the restore. For example, 300 of 600 gives
     * 300*100/600 = 50, then 50*0.5 = 25, capped at 50; a total of zero or less is ignored.
     */
    private void restoreLoading(long total, long current) {
        if(total<=0){
            return ;
        }

        final int max = 50;

        int  percent = (int) (current * 100 / total *0.5f+0);

        percent = percent > max ? max : percent;

        refreshProgress(percent, 100);

    }


    /**
     * 恢复联系人
     */
    public void restoreContacts(final GetBakDataResponse.BakListEntity entity, File lastBakFile) {

            // Import progress fills the second half, based on the entry's item count. For example,
            // 40 of 80 gives 40*100/80 = 50, then 50*0.5 + 50 = 75, capped at 100; a count of zero
            // or less skips every update.
            BackUpContactHelper.getInstance().restoreContacts(lastBakFile.getAbsolutePath(), new OnSimpleBackUpListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    System.out.println("progress:current" + progress +" entity.getBakdata_num()："+entity.getBakdata_num());
                    if (entity.getBakdata_num() <= 0)
                        return;
                    final int max = 100;
                    int percent = (int) (progress * 100 / entity.getBakdata_num() * 0.5f+50);

                    percent = percent > max ? max : percent;
                    refreshProgress(percent, 100);
                }

                @Override
                public void onError() {
                    handleFailure(null, false);
                }

                @Override
                public void onPostExecute(String data) {
                    try {
                        //返回1000时按失败处理
                        if(!TextUtils.isEmpty(data)&&data.equals("1000")){
                            this.onError();
                        }else{
                            handleSuccess(null);
                        }
                    }catch (Exception e){
                        LogUtils.e(e.toString());
                    }
                    // The superclass is called only after success or failure has been dispatched,
                    // and even if that dispatch threw.
                    super.onPostExecute(data);
                }
            });
    }

    /**
     * Both listener types have the same shape, and every progress, success and failure is sent to
     * each one that is set. The fail flag is true for generic failures and false after a
     * server-limit dialog.
     */
    public interface ContactRunResult {
        void success();
        void fail(boolean continu);
        void progress(int progress);
    }
    private ContactRunResult contactRunResult;
    public void setContactRunResult(ContactRunResult contactRunResult) {
        this.contactRunResult = contactRunResult;
    }

    public interface ContactRestoreRunResult {
        void success();
        void fail(boolean continu);
        void progress(int progress);

    }
    private ContactRestoreRunResult contactRestoreRunResult;
    public void setContactRestoreRunResult(ContactRestoreRunResult contactRestoreRunResult) {
        this.contactRestoreRunResult = contactRestoreRunResult;
    }

}
