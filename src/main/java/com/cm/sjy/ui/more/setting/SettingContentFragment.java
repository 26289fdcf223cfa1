/*
 * Shows the settings screen as a list of menu rows from LocalDataProvider. Toggle changes become
 * preference writes, push on/off calls, events and edits to the DeviceSettingConfig held in the
 * config field, and row taps open other screens or the cache-clearing dialog. The config object is
 * read once, when the fragment is built, and is written back through updateConfig on pause and on
 * destroy; only the auto-backup-tips toggle saves it at once. The clean-cache row's text is filled
 * in by setPhotoCache, which measures the cache off the main thread and then redraws the list.
 */
package com.cm.sjy.ui.more.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.AppConfigUmInit;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.data.source.local.history.AccessTableHelper;
import com.cm.sjy.data.source.local.setting.DeviceSettingConfig;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.event.ScreenLightEvent;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.local.LocalAlbumContentDeleteFragment;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.more.selectbackdir.SelectBakDirFragment;
import com.cm.sjy.utils.CMDataCleanManager;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class SettingContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {
    public boolean languageChange = false;
    public static final int LANGUAGE_CODE = 12000;

    public static SettingContentFragment newInstance() {
        Bundle args = new Bundle();
        SettingContentFragment fragment = new SettingContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStr(R.string.setting_title));
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        List<MultipleMenuItem> data = LocalDataProvider.getInstance().getSetting();
        MultipleMenuItemAdapter adapter = new MultipleMenuItemAdapter(data);
        // Starts the cache size measurement; the size text is put into the clean-cache row later,
        // in its onPostExecute on the main thread.
        setPhotoCache();
        adapter.setOnItemCheckChangeListener((baseViewHolder, multipleMenuItem, isCheck) -> {
            // The double-click guard is keyed by the row id, so quick taps on two different
            // toggles are both handled.
            if (ViewClickUtil.isFastDoubleClick(multipleMenuItem.id)) {
                // The dropped change is undone on screen by rebinding the rows from their kept state.
                mRecyclerView.post(() -> mAdapter.notifyDataSetChanged());
                return;
            }
            // The row keeps the new state, so that a rebind of the list (the cache size) sets it again.
            ((MultipleMenuItem.ItemToggle) multipleMenuItem.itemValue).isChecked = isCheck;
            if (multipleMenuItem.id == R.id.item_msg_notification) {
                // The stored value is the inverse of the switch: 0 when notifications are on, 1
                // when they are off.
                WorkApp.getShare().put("pushMsgClosed", isCheck ? 0 : 1);
                if (isCheck) {
                    //启用推送
                    AppConfigUmInit.enablePush();
                } else {
                    AppConfigUmInit.disablePush();
                }
            } else if (multipleMenuItem.id == R.id.item_backup_unlock) {
                MethodUtils.onUMengEvent(context, "EVENT_373_3");
                // The flag is also stored negated: a checked switch stores false. ScreenLightEvent
                // tells subscribers to read the flag again.
                WorkApp.getShare().put("is_close_auto_syn_keep_screen_on", !isCheck);
                EventBus.getDefault().post(new ScreenLightEvent());
            } else if (multipleMenuItem.id == R.id.item_transfer_only_wifi) {
                MethodUtils.onUMengEvent(context, "EVENT_373_4");
                // Only the in-memory config changes here; it is saved by updateConfig in onPause
                // or onDestroy.
                config.transferOnlyWifi = isCheck;
            } else if (multipleMenuItem.id == R.id.item_transfer_wifi_lan) {
                MethodUtils.onUMengEvent(context, "EVENT_373_2");
                // One switch drives both LAN and WAN auto upload, so the two always end up equal
                // after this toggle.
                config.wifiLanAutoUpload = isCheck;
                config.wifiWanAutoUpload = isCheck;
            } else if (multipleMenuItem.id == R.id.item_auto_backup_tips) {
                // Both branches reset the show time to 0; they differ only in the tips time, 0
                // when switched on and 4 when switched off.
                if (isCheck) {
                    config.closeAutoBackTipsTime = 0;
                    config.closeAutoBackShowTime = 0; //下次显示时间设置为0，需要立马显示
                } else {
                    config.closeAutoBackTipsTime = 4;
                    config.closeAutoBackShowTime = 0; //下次显示时间设置为0
                }
                // Unlike the other config toggles, this one is saved right away.
                DeviceSettingManager.getInstance().updateConfig(config);
            }
        });
        return adapter;
    }

    /**
     * Reloads the rows from the provider on the view's message queue, then measures the cache
     * again, since the new row objects carry no size text.
     */
    private void refreshRecyclerView() {
        mRecyclerView.post(() -> {
            List<MultipleMenuItem> data = LocalDataProvider.getInstance().getSetting();
            mAdapter.setNewData(data);
            setPhotoCache();
        });
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Here the double-click key is the position, not the row id as in the toggle
                // listener.
                if (ViewClickUtil.isFastDoubleClick(position)) return;
                MultipleMenuItem item = mAdapter.getItem(position);
                // Guards against a position that has no row; the tap is logged and ignored.
                if (item == null) {
                    LogUtils.i("item = null");
                    return;
                }
                switch (item.id) {
                    // The password row and the lock row open the same fragment.
                    case R.id.item_app_pwd:
                        start(AppLockContentFragment.newInstance());
                        break;
                    case R.id.item_app_lock:
                        start(AppLockContentFragment.newInstance());
                        break;
                    case R.id.item_delete:
                        // The delete page opens in its own activity instead of being pushed onto
                        // this fragment's stack.
                        NormalBaseActivity.startActivity(_mActivity, LocalAlbumContentDeleteFragment.newInstance(), false);
                        break;
                    case R.id.item_language:
                        start(LanguageContentFragment.newInstance());
                        break;
                    case R.id.item_clean_cache:
                        cleanCacheDialog();
                        break;
                    case R.id.item_auto_sync_dir:
                        MethodUtils.onUMengEvent(context, "EVENT_373_1");
                        // Storage permission is checked first; when it is granted, album data is
                        // prepared before the folder picker opens, and a denial does nothing.
                        SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
                            @Override
                            public void hasPermission() {
                                MainActivity.initAlbumData();
                                start(SelectBakDirFragment.newInstance());
                            }

                            @Override
                            public void hasNoPermission() {

                            }
                        }, true);
                        break;

                }
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Transparent dividers with a size of 0, so rows get no visible separator.
        return new HorizontalDividerItemDecoration.Builder(context)
                .color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    /**
     * Builds a dialog with the clear-cache title and hint plus one red OK entry. onItemClick
     * ignores the position, so any entry the dialog lists starts the clearing.
     */
    private void cleanCacheDialog() {
        NormalListDialog dialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                cleanCache();
            }

            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.clear_cache), MethodUtils.getString(R.string.clear_cache_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                // The OK entry is appended to the given list before it is handed to the default
                // implementation.
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_ok), "").setActionNameColor(R.color.red));
                return super.datas(datas);
            }
        });
        dialog.show();
    }

    /**
     * 清除缓存
     */
    protected void cleanCache() {
        // The progress dialog opens in onPreExecute, and the clearing runs in the background. All
        // steps share one try block, so the first failure skips the remaining steps and is only
        // logged.
        new AsyncTask<Void, Void, CharSequence>() {

            @Override
            protected void onPreExecute() {
                PDialogUtil.startProgress(context, "");
            }

            @Override
            protected CharSequence doInBackground(Void... voids) {
                try {
                    // Order: app caches, the image file cache, the image memory cache, the HTTP
                    // cache table, then the access table.
                    CMDataCleanManager.clearAllCache(context);
                    x.image().clearCacheFiles();
                    x.image().clearMemCache();
                    //清理中间件
                    WorkApp.getXUtilsHttpCacheDb().delete(DiskCacheEntity.class);
                    AccessTableHelper.getInstance().clearAll();
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                return MethodUtils.getRichText("0", " M");
            }

            @Override
            protected void onPostExecute(CharSequence o) {
                // 更新数据
                setPhotoCache();
                // The progress dialog and the finish toast wait a fixed 1000 ms, while
                // setPhotoCache re-measures in parallel.
                x.task().postDelayed(() -> {
                    PDialogUtil.stopProgress();
                    showToast(getStr(R.string.clean_cache_finish));
                }, 1000);
            }
        }.execute();
    }

    /**
     * Finds the clean-cache row by a linear search on id. It returns null when no row matches or
     * when reading the data throws.
     */
    private MultipleMenuItem getCleanCacheItem() {
        try {
            List<MultipleMenuItem> data = mAdapter.getData();
            for (MultipleMenuItem datum : data) {
                if (datum.id == R.id.item_clean_cache) {
                    return datum;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * 异步获取缓存大小
     */
    private void setPhotoCache() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String totalCacheSize = "";
                try {
                    totalCacheSize = CMDataCleanManager.getTotalCacheSize(WorkApp.getInstance());
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    // On a measuring error the row shows "0M" instead of staying empty.
                    totalCacheSize = "0M";
                }
                return totalCacheSize;
            }

            @Override
            protected void onPostExecute(String totalCacheSize) {
                try {
                    // When the row is not found, the cast below throws; the exception is caught
                    // and logged and nothing is redrawn.
                    MultipleMenuItem item = getCleanCacheItem();
                    ((MultipleMenuItem.ItemText) item.itemValue).des = totalCacheSize;
                    // A full redraw also rebinds every toggle from its stored state.
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                }

            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The config is saved on pause and again on destroy, both through the same method.
        updateConfig(config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateConfig(config);
    }

    /**
     * Built when the fragment object is constructed and shared by the toggle listener and
     * updateConfig.
     */
    DeviceSettingConfig config = DeviceSettingManager.getInstance().getConfig();

    private void updateConfig(DeviceSettingConfig config) {
        try {
            DeviceSettingManager.getInstance().updateConfig(config);
            // Auto upload is cancelled only when all three hold. For example, only-Wi-Fi true,
            // isWapNetWork true and LAN upload false cancel it, but the same with LAN upload true
            // keeps it; errors are only logged.
            if (config.transferOnlyWifi && WorkApp.isWapNetWork()
                    && !config.wifiLanAutoUpload) {
                //自动备份全部取消
                AutoUploadTasks.getInstance().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_app_set_base;
    }
}
