/*
 * Shows a floating card for pending copy and move tasks on the device, and lets the user cancel a
 * running or failed task. checkHasCopyTaskInDevice sends the request, and its callback sets the
 * cards' visibility and reschedules pollRunnable through startPolling. typeTime counts down empty
 * replies at a 5 s interval; once a task has been seen, polling runs at 10 s indefinitely.
 * setFragment must run before the view is attached, because attaching registers with EventBus only
 * when a fragment is set, and without a fragment no request is ever sent.
 */
package com.cm.sjy.ui.remote.external.copy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CopyFileWindowView extends FrameLayout {
    private Context context;
    @ViewInject(R.id.copy_file_des)
    private TextView des;
    @ViewInject(R.id.move_file_des)
    private TextView des_move;
    /**
     * These codes match ListPathBean.operationType and status, and are passed unchanged to the
     * cancel request.
     */
    private static final int ACTION_COPY = 0;
    private static final int ACTION_MOVE = 1;
    private static final int STATUS_RUN = 1;
    private static final int STATUS_ERROR = 2;

    /**
     * Empty replies still allowed before polling stops; above 0 the delay is 5 s, at 0 it is 10 s.
     * With the default 3, the first two empty replies reschedule at 5 s, the third drops it to 0
     * and reschedules at 10 s, and the fourth stops polling.
     */
    private int typeTime = 3;
    /**
     * Time the last request was sent, used to skip requests less than 4 s apart.
     */
    private long lastRequestTime = 0;
    private boolean attached = false;
    /**
     * Records that a poll is wanted, so a poll asked for while detached is posted on the next
     * attach.
     */
    private boolean pollPending = false;
    /**
     * While the fragment is hidden the runnable reschedules itself instead of sending a request,
     * so polling idles until the fragment is visible again; with no fragment set, the chain ends
     * here.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollPending = false;
            if (fragment != null) {
                if (fragment.isSupportVisible()) {
                    checkHasCopyTaskInDevice();
                } else {
                    startPolling();
                }
            }
        }
    };

    @ViewInject(R.id.layout_copy)
    CardView layout_copy;
    @ViewInject(R.id.layout_move)
    CardView layout_move;
    @ViewInject(R.id.layout_copy_error)
    CardView layout_copy_error;
    @ViewInject(R.id.layout_move_error)
    CardView layout_move_error;
    private BaseSupportFragment fragment;

    public CopyFileWindowView(Context context) {
        super(context);
        init(context);
    }

    public CopyFileWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CopyFileWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFragment(BaseSupportFragment fragment) {
        this.fragment = fragment;
    }

    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.view_copy_file_window, this);
        // Binds the @ViewInject fields and the @Event click handlers, so it has to follow the
        // inflate that creates those views.
        x.view().inject(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (pollPending) {
            startPolling();
        }
        if (fragment != null) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // A poll that was posted but has not run leaves pollPending true, so it is posted again on
        // the next attach.
        x.task().removeCallbacks(pollRunnable);
        if (fragment != null) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void SendCopyMoveFileRunEvent() {
        // Posted sticky so a view that registers after the post still receives it.
        EventBus.getDefault().postSticky(new CopyMoveFileRunEvent());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCopyFileRunEvent(CopyMoveFileRunEvent event) {
        // Removing the sticky copy stops a later registration from restarting the countdown.
        EventBus.getDefault().removeStickyEvent(event);
        System.out.println("onCopyFileRunEvent---");
        // With 10, the first nine empty replies reschedule at 5 s, the tenth at 10 s, and the
        // eleventh ends polling.
        typeTime = 10;
        start();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCopyFileNoStorageEvent(CopyFileNoStorageEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        showNoStroageDialog();
    }


    private void startPolling() {
        pollPending = true;
        if (attached) {
            // The delay is read when the post is made, so a change to typeTime only affects the
            // next post.
            x.task().postDelayed(pollRunnable, typeTime > 0 ? 5000 : 10000);
        }
    }

    public void start() {
        if (fragment != null) {
            checkHasCopyTaskInDevice();
        }
    }

    private void checkHasCopyTaskInDevice() {

        long currentTime = System.currentTimeMillis();
        // A call within 4 s of the previous request, such as an event-driven start() just after a
        // timed poll, sends nothing and only reschedules.
        if (currentTime - lastRequestTime < 4000) {
            LogUtils.e("checkHasCopyTaskInDevice == 正在请求");
            startPolling();
            return;
        } else {
            lastRequestTime = currentTime;
        }

        // Only page 1 with a single entry is requested; the code here uses just the counts and the
        // error status of listed entries.
        BaseReq baseReq = new BaseReq(1);
        baseReq.pageSize = 1;
        DeviceCmdAgent.postDevice(baseReq, "copyFileLists", new WXJHttpBaseInter() {

            // These fields sit in the callback so that onFinish sees what the parse stored. On
            // failure they stay 0 and false, and onFinish treats that as "no tasks" unless a
            // task was already found.
            boolean isFailed = false;
            int fileNum = 0;
            int mvfileNum = 0;
            boolean isCopyFileError = false;
            boolean isMoveFileError = false;


            @Override
            public void onFinish() {
                // Example: with typeTime 2 and an empty reply, the view hides, typeTime becomes 1
                // and the next poll is 5 s away. A failed request with typeTime 0 instead keeps
                // the current cards and the 10 s loop.
                if (fileNum == 0 && mvfileNum == 0 && !(isFailed && typeTime == 0)) {
                    setVisibility(GONE);
                    if (typeTime > 0) {
                        typeTime--;
                        startPolling();
                    }
                } else {
                    // A task exists, or was found before this request failed, so the countdown
                    // is dropped and polling continues
                    // indefinitely at the 10 s interval.
                    typeTime = 0;
                    setViewVisibility(fileNum, mvfileNum, isCopyFileError, isMoveFileError);
                    startPolling();
                }
            }

            @Override
            public void onHttpBaseSuccess(int messageCode, String message, String json) throws JSONException {
                if (!StringUtils.isEmptyOrNull(json)) {
                    try {
                        CopyFileResp copyFileResp = GsonUtils.createGson().fromJson(json, CopyFileResp.class);
                        fileNum = copyFileResp.getFileNum();
                        mvfileNum = copyFileResp.getMvfileNum();

                        if (copyFileResp.isNoStorage()) {
                            // This view's sticky subscriber receives the event on the main thread
                            // and shows the no-storage dialog.
                            EventBus.getDefault().postSticky(new CopyFileNoStorageEvent());
                        }
                        // Each pass overwrites both flags, so they end up describing the last
                        // listed entry. A missing list makes this loop throw into the catch below,
                        // after the counts have already been stored.
                        for (CopyFileResp.ListPathBean bean : copyFileResp.getListPath()) {
                            isCopyFileError = bean.getOperationType() == ACTION_COPY && bean.getStatus() == STATUS_ERROR;
                            isMoveFileError = (bean.getOperationType() == ACTION_MOVE && bean.getStatus() == STATUS_ERROR) ? true : false;
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                        LogUtils.e("json数据解析异常");
                    }
                }
            }

            @Override
            public void onFailure(StateException stateException, String errorMsg) {
                isFailed = true;
            }
        });
    }


    /**
     * Does nothing when both counts are zero, so the 0/0 that a failed request passes in leaves
     * the cards as they were. A non-zero count is written onto its running card.
     */
    private void setViewVisibility(int fileNum, int mvfileNum, boolean isCopyFileError, boolean isMoveFileError) {
        if (fileNum != 0 || mvfileNum != 0) {
            setVisibility(VISIBLE);
            if (fileNum != 0) {
                MethodUtils.setVisible(layout_copy, true);
                des.setText("" + fileNum);
                // The running card is replaced by the error card when the copy failed.
                MethodUtils.setVisible(layout_copy, !isCopyFileError);
                MethodUtils.setVisible(layout_copy_error, isCopyFileError);
            } else {
                MethodUtils.setVisible(layout_copy, false);
                MethodUtils.setVisible(layout_copy_error, false);
            }

            if (mvfileNum != 0) {
                MethodUtils.setVisible(layout_move, true);
                des_move.setText("" + mvfileNum);
                MethodUtils.setVisible(layout_move, !isMoveFileError);
                MethodUtils.setVisible(layout_move_error, isMoveFileError);
            } else {
                MethodUtils.setVisible(layout_move, false);
                MethodUtils.setVisible(layout_move_error, false);
            }
        }
    }

    /**
     * Hides the card of a task the user just cancelled.
     */
    private void setViewGone(int action, int status) {
        if (action == ACTION_MOVE) {
            if (status == STATUS_RUN) {
                MethodUtils.setVisible(layout_move, false);
            }
            if (status == STATUS_ERROR) {
                MethodUtils.setVisible(layout_move_error, false);
            }
        }
        if (action == ACTION_COPY) {
            if (status == STATUS_RUN) {
                MethodUtils.setVisible(layout_copy, false);
            }
            if (status == STATUS_ERROR) {

                MethodUtils.setVisible(layout_copy_error, false);
            }
            MethodUtils.setVisible(layout_copy, false);
        }

        // The whole view hides only once all four cards are GONE, so a remaining card of the other
        // task keeps it shown.
        if (layout_move.getVisibility() == View.GONE && layout_copy.getVisibility() == View.GONE && layout_copy_error.getVisibility() == View.GONE && layout_move_error.getVisibility() == View.GONE) {
            setVisibility(View.GONE);
        }
    }

    @Event(R.id.layout_copy)
    private void onCopyClick(View view) {
        // A fast repeated click on the same card is ignored, so only one dialog opens.
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        showCancleDialog(ACTION_COPY, STATUS_RUN);
    }

    @Event(R.id.layout_move)
    private void onMoveClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        showCancleDialog(ACTION_MOVE, STATUS_RUN);
    }

    @Event(R.id.layout_copy_error)
    private void onCopyErrorClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        showCancleDialog(ACTION_COPY, STATUS_ERROR);
    }

    @Event(R.id.layout_move_error)
    private void onMoveErrorClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        showCancleDialog(ACTION_MOVE, STATUS_ERROR);
    }

    @Event(R.id.toErrorListTip)
    private void onToErrorListClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;

        // Opens the remote file screen with the move/copy error classification under
        // "getFileListFromClassType", the same key DeviceMoveCopyFileErrorListFragment.newInstance
        // stores its argument under.
        ClassficationBean classficationBean = new ClassficationBean();
        classficationBean.setClassficationType(Constants.CFileType.MOVE_COPY_FILE_ERROR);
        Bundle extras = new Bundle();
        extras.putSerializable("getFileListFromClassType",classficationBean);
        Intent intent = new Intent(context, RemoteFileActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }


    private void showCancleDialog(int action, int status) {

        // status picks the running or failed wording and action picks copy or move text, which
        // gives four possible messages.
        String messageAction = MethodUtils.getString(status == STATUS_RUN ? R.string.device_copy_file_page_dialog_content : R.string.device_copy_file_page_dialog_content2);
        String messageMove = MethodUtils.getString(status == STATUS_RUN ? R.string.device_move_file_page_dialog_content : R.string.device_move_file_page_dialog_content2);

        String message = action == ACTION_MOVE ? messageMove : messageAction;
        ConfirmDialog dialog = new ConfirmDialog(context,
                message,
                new UpdateData() {
                    @Override
                    public void update() {
                        // Only the confirm button sends the cancel request; the dialog's cancel
                        // callback does nothing.
                        cancleAction(action, status);
                    }

                    @Override
                    public void cancel() {

                    }
                }, MethodUtils.getString(R.string.ok_string), MethodUtils.getString(R.string.string_cancel), true);
        dialog.show();
    }

    private void showNoStroageDialog() {

        // Information-only dialog: both callbacks are empty, so closing it changes nothing here.
        ConfirmDialog dialog = new ConfirmDialog(context,
                "空间不足文件操作已取消",
                new UpdateData() {
                    @Override
                    public void update() {

                    }

                    @Override
                    public void cancel() {

                    }
                }, true, MethodUtils.getString(R.string.ok_string), true);
        dialog.show();
    }

    private void cancleAction(int action, int status) {
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().cleanCopyFileLists(action, status, new WXJHttpBaseInter() {

            // Stays false unless a success reply arrives, which makes onFinish show the failure
            // toast.
            boolean isSuccess = false;

            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
                MethodUtils.showToast(context, isSuccess ? R.string.operation_success : R.string.operation_fail);
                // Runs whether or not the device accepted the cancel. While polling continues, a
                // task the device still lists gets its card back from setViewVisibility on the
                // next reply.
                setViewGone(action, status);
            }

            @Override
            public void onHttpBaseSuccess(int messageCode, String message, String json) throws JSONException {
                isSuccess = true;
            }

            @Override
            public void onFailure(StateException stateException, String errorMsg) {

            }
        });
    }


    /**
     * Empty classes that serve only as EventBus event types.
     */
    public static class CopyFileNoStorageEvent {

    }

    public static class CopyMoveFileRunEvent {

    }
}
