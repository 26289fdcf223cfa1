/*
 * Collects a folder name in a bottom sheet and asks the device to create that folder under dirId,
 * optionally in the safe box and on the current disk. The OK button runs checkEditData, which
 * checks the trimmed name and then calls request. The device reply stops the progress indicator
 * and, on success, notifies the caller and closes the sheet. All state comes from the
 * five-argument constructor, so the sheet has to be built that way and opened with show(); the
 * keyboard is shown on start and hidden on stop.
 */
package com.cm.sjy.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewFolderV3Dialog extends BaseFullBottomSheetFragment {

    @ViewInject(R.id.folder_name)
    NorEditText folder_name;
    /**
     * Id of the parent folder for the new one; 0 unless the constructor sets it.
     */
    private int dirId = 0;
    /**
     * When true on a NEW_LEVEL_DEVICE, a missing disk serial stops the request before it is sent.
     */
    private boolean checkDisk = false;
    private boolean isSafeBox = false;

    SuccessCallBack successCallBack;
    private SupportActivity context;

    /**
     * Lets the framework recreate the fragment. Such an instance has no callback and closes itself
     * in onCreate.
     */
    public NewFolderV3Dialog() {
    }

    public NewFolderV3Dialog(SupportActivity context, boolean isSafeBox, int dirId, boolean checkDisk, SuccessCallBack successCallBack) {
        this.context = context;
        this.dirId = dirId;
        this.checkDisk = checkDisk;
        this.isSafeBox = isSafeBox;
        this.successCallBack = successCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if (successCallBack == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_root = View.inflate(getContext(), R.layout.new_folder_v3, null);
        x.view().inject(this, view_root);
        return view_root;
    }

    @Override
    public void onStart() {
        super.onStart();
        MethodUtils.delayShowSoft(folder_name);
    }

    @Override
    public void onStop() {
        super.onStop();
        MethodUtils.hideSoft(context, folder_name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {R.id.txt_left, R.id.txt_right})
    private void onClick(View view) {
        // Taps that isFastDoubleClick rejects, keyed by button id, are ignored before either
        // button is handled.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (view.getId() == R.id.txt_left) {
            MethodUtils.hideSoft(context, folder_name);
            dismiss();
        }
        if (view.getId() == R.id.txt_right) {
            checkEditData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    public void show() {
        // The tag is the current time in milliseconds, so each call shows the sheet under a new
        // tag.
        show(context.getSupportFragmentManager(), "" + System.currentTimeMillis());
    }

    private void checkEditData() {
        // Surrounding spaces are removed first, so "  a  " becomes "a" and a name of only spaces
        // is rejected as empty.
        String folder = folder_name.getNorText().trim();
        if (TextUtils.isEmpty(folder)) {
            MethodUtils.showToast(context, getContext().getString(R.string.EditFileNameDialog_not_null));
            return;
        }
        if (CMFileUtils.isInValidFileName(folder)) {
            MethodUtils.showToast(context, context.getString(R.string.EditFileNameDialog_not_valid));
            return;
        }
        MethodUtils.hideSoft(context, folder_name);
        request(folder);
    }

    private void request(String str) {
        // The progress indicator starts before the disk check, so the early return below has to
        // stop it too.
        PDialogUtil.startProgress(context);
        CreateDirReq req = new CreateDirReq(str, dirId);
        req.isSafeBox = isSafeBox;
        // A serial is attached whenever one is available, even when checkDisk is false.
        String diskSerial = CMDeviceUtils.getNormalDiskSerialno();
        if (!(StringUtils.isEmptyOrNull(diskSerial))) {
            req.diskSerial = diskSerial;
        }
        if (checkDisk && WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
            if (StringUtils.isEmptyOrNull(diskSerial)) {
                MethodUtils.showToast(context, R.string.disk_get_fail);
                PDialogUtil.stopProgress();
                return;
            }
        }
        // Each outcome callback stops the progress indicator, and onFinish stops it again.
        DeviceCmdAgent.getInstance().createDir(req, new ActionCallback() {
            @Override
            public void onHttpBaseSuccess(int state, String message, String param) throws JSONException {
                MethodUtils.showToast(context, MethodUtils.getString(R.string.add_dir_success));
                PDialogUtil.stopProgress();
                // The caller is notified before the sheet closes; the callback is non-null here
                // because onCreate closes instances without one.
                successCallBack.onSuccess();
                // The reply may come after the app went to the background.
                dismissAllowingStateLoss();
            }

            @Override
            public void onHttpBaseFinished(int state, String message, String param) {
                super.onHttpBaseFinished(state, message, param);
                MethodUtils.showToast(context, message);
                PDialogUtil.stopProgress();
            }

            @Override
            public void onFailure(StateException exception, String msg) {
                super.onFailure(exception, msg);
                MethodUtils.showToast(context, msg);
                PDialogUtil.stopProgress();
            }

            @Override
            protected void onFinish(boolean isSuccess, String message) {
                PDialogUtil.stopProgress();
            }
        });
    }

    @Override
    protected void onStateChanged(View bottomSheet, int newState) {

    }

    public interface SuccessCallBack {
        void onSuccess();
    }

}
