/*
 * Opens the folder-level transfer list for either downloads or uploads. The two static starters
 * write the direction, the finished-only flag, the parent uuid and a task id or local path into
 * the intent. initFragments reads these back and builds either DownloadDetailFragment or
 * UploadDetailFragment as the root fragment, with a ClassficationBean whose title depends on the
 * finished-only flag.
 */
package com.cm.sjy.ui.transfers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.transfers.download.DownloadDetailFragment;
import com.cm.sjy.ui.transfers.upload.UploadDetailFragment;
import com.cm.weixiangji.R;

//文件夹传输列表
public class TransferDirRemoteFileActivity extends BaseSupportActivity {
    /**
     * Only the download starter stores the isExlinkAction flag, under the key "boolean".
     */
    public static void startDownloadDirActivity(Context context, boolean isOnlyFinished, String uuid, String localPathOrTaskId, boolean isExlinkAction) {
        Intent intent = new Intent(context, TransferDirRemoteFileActivity.class);
        intent.putExtra("isDownLoad", true);
        intent.putExtra("isFinish", isOnlyFinished);
        intent.putExtra("parentUUId", uuid);
        intent.putExtra("taskId", localPathOrTaskId);
        intent.putExtra("boolean", isExlinkAction);
        context.startActivity(intent);
    }

    /**
     * Writes no "boolean" extra, so initFragments reads isExlinkAction as false for uploads.
     */
    public static void startUploadDirActivity(Context context, boolean isOnlyFinished, String uuid, String localPathOrTaskId) {
        Intent intent = new Intent(context, TransferDirRemoteFileActivity.class);
        intent.putExtra("isDownLoad", false);
        intent.putExtra("isFinish", isOnlyFinished);
        intent.putExtra("parentUUId", uuid);
        intent.putExtra("taskId", localPathOrTaskId);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        boolean isDownLoad, isFinish;
        String uuid, taskId;
        boolean isExlinkAction = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Extras that are missing fall back to the download direction and a list that is not
            // finished-only.
            isDownLoad = intent.getBooleanExtra("isDownLoad", true);
            isFinish = intent.getBooleanExtra("isFinish", false);
            uuid = intent.getStringExtra("parentUUId");
            taskId = intent.getStringExtra("taskId");
            isExlinkAction = intent.getBooleanExtra("boolean", false);
        } else {
            // Without an intent, the download branch runs with an empty uuid and an empty task id.
            isDownLoad = true;
            isFinish = false;
            uuid = "";
            taskId = "";
        }
        if (isDownLoad) {
            // The title is the completed-tab string for finished-only lists and the phone-tab
            // string otherwise; the bean also carries the isExlinkAction flag to the fragment.
            ClassficationBean bean = new ClassficationBean(22, R.drawable.type_txt, isFinish ? getStr(R.string.transfers_tab_complete) : getStr(R.string.transfers_tab_phone));
            bean.isExlinkAction = isExlinkAction;
            loadRootFragment(DownloadDetailFragment.newInstance(bean, uuid, isFinish, taskId));
        } else {
            // The upload branch passes the bean, uuid and finished flag, and its title is the
            // upload-tab string unless the list is finished-only.
            loadRootFragment(UploadDetailFragment.newInstance(new ClassficationBean(22, R.drawable.type_txt, isFinish ? getStr(R.string.transfers_tab_complete) : getStr(R.string.transfers_tab_upload)), uuid, isFinish));
        }

    }
}
