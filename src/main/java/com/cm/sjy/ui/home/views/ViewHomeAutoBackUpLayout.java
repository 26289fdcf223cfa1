/*
 * A home-screen card that counts the local photos not yet uploaded, shows that count with
 * thumbnails of the first two, and offers two actions: open the local album or start automatic
 * backup. The attribute constructors inflate the layout, inject the views and query the pending
 * files at once. When the list comes back empty the card hides. Both actions pass a
 * fast-double-click guard and a storage-permission check before doing anything, and the host
 * context must be a FragmentActivity for that check. The backup path asks which network strategy
 * to use and hands it to the AutoUploadTasks singleton. setAutoBackUpState writes the tip schedule
 * into the shared device config, saves it and hides the card.
 */
package com.cm.sjy.ui.home.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.local.LocalAlbumActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ViewHomeAutoBackUpLayout extends FrameLayout {
    @ViewInject(R.id.item_backup_img0)
    ImageView mBackUpFirstImage;
    @ViewInject(R.id.item_backup_img1)
    ImageView mBackUpSecondImage;
    @ViewInject(R.id.item_desc)
    TextView item_desc;
    DeviceV3Fragment mDeviceV3Fragment;
    // 自动备份提示框显示的最大次数
    public static final int AUTO_MAX_TIPS_TIME = 4;

    /**
     * Unlike the two constructors below, this one does not call init, so no layout is inflated and
     * the injected fields stay null.
     */
    public ViewHomeAutoBackUpLayout(@NonNull Context context) {
        super(context);
    }

    public ViewHomeAutoBackUpLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewHomeAutoBackUpLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflation must come before injection, because xUtils looks up the ids among the inflated
     * children. The state check comes last because its callback writes to the injected views.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.home_view_autobackup_layout, this);
        x.view().inject(this);
        checkAutoBackUpState();
    }

    public void setDeviceV3Fragment(DeviceV3Fragment deviceV3Fragment) {
        this.mDeviceV3Fragment = deviceV3Fragment;
    }


    /**
     * Passes false for the empty tip, so the callback always runs, even for an empty list, which
     * hides the card. With exactly one photo the first thumbnail is set and the second is cleared
     * with resource 0, so a thumbnail from an earlier refresh does not linger.
     */
    public void checkAutoBackUpState() {
        loadUnUploadFiles(new UploadLocalDataSource.LoadFilesCallback() {
            @Override
            public void onFilesLoaded(List<XPhoto> photos) {
                if (photos.isEmpty()) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                    item_desc.setText(StringUtils.formatStr(R.string.unupload_file_tip3, photos.size()));
                    if (photos.size() >= 1) {
                        WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(mBackUpFirstImage, photos.get(0));
                    }
                    if (photos.size() >= 2) {
                        WorkApp.finalBitmap.displayLocalXPhotoWithoutDefault(mBackUpSecondImage, photos.get(1));
                    } else {
                        mBackUpSecondImage.setImageResource(0);
                    }
                }
            }
        }, false);
    }

    /**
     * If the list is empty and isShowEmptyTip is true, only a toast is shown and the callback is
     * never called. In every other case the callback gets the list, which may be empty.
     */
    final void loadUnUploadFiles(final UploadLocalDataSource.LoadFilesCallback callback, boolean isShowEmptyTip) {
        UploadLocalDataSource.getInstance().getUnUploadFiles(photos -> {
            if (photos.size() == 0 && isShowEmptyTip) {
                MethodUtils.showToast(getContext(), R.string._no_more_file_upload);
            } else {
                callback.onFilesLoaded(photos);
            }
        });
    }

    /**
     * xUtils routes both ids here. The double-click guard is keyed by view id, so each button is
     * throttled on its own.
     */
    @Event({R.id.item_delete,R.id.item_layout})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        if (view.getId() == R.id.item_delete) {
        } else if (view.getId() == R.id.item_layout) {
            // The analytics event and the album launch happen only after storage permission is
            // granted; a denial does nothing.
            SplashActivity.checkStoragePermission((FragmentActivity) getContext(), new SplashActivity.StoragePermissionBack() {
                @Override
                public void hasPermission() {
                    MethodUtils.onUMengEvent(getContext(), "EVENT_329");
                    getContext().startActivity(new Intent(getContext(), LocalAlbumActivity.class));
                }

                @Override
                public void hasNoPermission() {

                }
            });
        }
    }


    // 设置下一次展示时间（8天后的0点）
    private long setNextDisplayTime() {
        SimpleDateFormat split = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance.setTime(new Date());
        instance.add(Calendar.DAY_OF_MONTH, 8);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        long nextDisplayTime = instance.getTimeInMillis();
        // The formatter has no time zone set, so the logged time uses the device zone and may not
        // read as midnight.
        LogUtils.i("=======自动备份提示框-下一次出现时间=======" + split.format(nextDisplayTime) + " closeAutoBackTipsTime： " + DeviceSettingManager.getInstance().getConfig().closeAutoBackTipsTime);
        return nextDisplayTime;
    }

    private void showCloseTips() {
        // update() schedules the next showing eight days out and stores one below the maximum tip
        // count. cancel() stores 0 and the full maximum. Both then hide the card.
        new ConfirmDialog(getContext(), "不需要备份提醒可永久关闭提醒，后续可在设置中重新开启",
                new UpdateData() {
                    @Override
                    public void update() {
                        setAutoBackUpState(setNextDisplayTime(), AUTO_MAX_TIPS_TIME - 1);
                    }

                    @Override
                    public void cancel() {
                        setAutoBackUpState(0, AUTO_MAX_TIPS_TIME);
                    }
                }, "保持现状", "永久关闭", true).show();
    }

    /**
     * Both fields are set on the shared config object before updateConfig, so the saved config
     * includes them.
     */
    private void setAutoBackUpState(long nextDisplayTime, int autoMaxTipsTime) {
        DeviceSettingManager.getInstance().getConfig().closeAutoBackShowTime = nextDisplayTime;
        DeviceSettingManager.getInstance().getConfig().closeAutoBackTipsTime = autoMaxTipsTime;
        DeviceSettingManager.getInstance().updateConfig();
        setVisibility(GONE);
    }

    /**
     * The analytics event fires before the permission check, so it also counts taps that are later
     * refused.
     */
    @Event(R.id.item_train)
    private void onStartUploadClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        MethodUtils.onUMengEvent(getContext(), "EVENT_313");
        SplashActivity.checkStoragePermission((FragmentActivity) getContext(), new SplashActivity.StoragePermissionBack() {
            @Override
            public void hasPermission() {
                LogUtils.i("自动备份照片和视频");
                // Stops silently when the device status check fails. Otherwise the file load
                // passes true, so an empty list only shows a toast and no upload starts.
                if (!CMDeviceUtils.checkDeviceStatus(getContext())) return;
                loadUnUploadFiles(photos -> {
                    CMDeviceUtils.isCanUploadFileCheckTransferOnlyWifiInDialog(getContext(), 0, 0, new CMDeviceUtils.OnCheckClickListener() {
                        @Override
                        public void onNext(boolean isLlwaysAsk, NetworkStrategy networkStrategy) {
                            startAutoUpload(photos, networkStrategy);
                        }

                        @Override
                        public void onCancle() {
                            // Dismissing the network dialog still starts the upload, falling back
                            // to ONLY_WIFI.
                            startAutoUpload(photos, NetworkStrategy.ONLY_WIFI);
                        }
                    });

                }, true);
            }

            @Override
            public void hasNoPermission() {

            }
        });
    }

    /**
     * The strategy must be set before checkUpload(true) so that this run uses it.
     */
    void startAutoUpload(List<XPhoto> photos, NetworkStrategy desiredStrategy) {
        com.cm.sjy.data.source.remote.upload.AutoUploadTasks.getInstance().setNetworkStrategy(desiredStrategy);
        com.cm.sjy.data.source.remote.upload.AutoUploadTasks.getInstance().checkUpload(true);
    }
}
