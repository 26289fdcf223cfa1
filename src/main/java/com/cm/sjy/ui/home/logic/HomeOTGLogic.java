/*
 * Shows a progress dialog for OTG (USB device) uploads when an OtgUploadEvent is posted. The
 * constructor registers both this object and the UsbManager singleton with EventBus, and onFinish
 * finishes the UsbManager and unregisters both. Construction and onFinish must therefore be
 * paired. The dialog's callbacks stop all uploads on cancel, or show a one-button confirm dialog
 * on success, on moving to background and on disconnect.
 */
package com.cm.sjy.ui.home.logic;

import cc.cume.usb.device.UsbManager;
import cc.cume.usb.device.upload.OtgUploadManager;
import cc.cume.usb.device.view.OtgUploadProgressDialog;
import cc.cume.usb.event.OtgUploadEvent;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeOTGLogic {

    static final String TAG = HomeOTGLogic.class.getName();
    protected BaseSupportFragment mFragment;

    public HomeOTGLogic(BaseSupportFragment mFragment) {
        this.mFragment = mFragment;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The UsbManager singleton is registered here, so its subscriptions follow this object's
        // lifetime until onFinish.
        if (!EventBus.getDefault().isRegistered(UsbManager.getInstance())) {
            EventBus.getDefault().register(UsbManager.getInstance());
        }
        LogUtils.i("HomeOTGLogic--start");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOtgUploadEvent(OtgUploadEvent otgUploadEvent) {
        if (otgUploadEvent == null) {
            LogUtils.i("event is null!!!");
            return;
        }
        // Returning before removeStickyEvent leaves the event sticky, so it is delivered again on
        // the next registration instead of being lost while the fragment is detached.
        if (mFragment.isDetached()) return;
        EventBus.getDefault().removeStickyEvent(OtgUploadEvent.class);
        LogUtils.i("HomeOTGLogic-OtgUploadEvent");
        // The dialog gets the file path and total count carried by the event.
        new OtgUploadProgressDialog(mFragment.getActivity(), new OtgUploadProgressDialog.OnOtgUploadProgressDialogListener() {
            @Override
            public void onCancel() {
                // Cancel calls stopAll on the shared upload manager and tells the user with a
                // toast.
                OtgUploadManager.getInstance().stopAll();
                MethodUtils.showToast(mFragment.getActivity(), R.string.otg_upload_stop);
            }

            @Override
            public void onSuccess() {
                new ConfirmDialog(mFragment.getActivity(), null, MethodUtils.getString(R.string.copy_to_phone_complete), null, true, MethodUtils.getString(R.string.i_konw)).show();
            }

            @Override
            public void background() {
                new ConfirmDialog(mFragment.getActivity(), null, MethodUtils.getString(R.string.otg_background_upload_), null, true, MethodUtils.getString(R.string.i_konw)).show();
            }

            @Override
            public void otgIsDisConnect() {
                new ConfirmDialog(mFragment.getActivity(), null, MethodUtils.getString(R.string.otg_disconnect_tip), null, true, MethodUtils.getString(R.string.i_konw)).show();
            }

        }, otgUploadEvent.filePath, otgUploadEvent.totalCount).show();
    }


    /**
     * The manager is finished before it is unregistered; after this neither object receives
     * events.
     */
    public void onFinish() {
        UsbManager.getInstance().finish();
        EventBus.getDefault().unregister(UsbManager.getInstance());
        EventBus.getDefault().unregister(this);
    }

}
