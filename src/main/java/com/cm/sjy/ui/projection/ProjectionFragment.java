/*
 * Lists DLNA renderers found by ProjectionHelpUtil and lets the user pick one to cast to. initView
 * reads the cast arguments, binds the helper's service, shows the devices already known and arms a
 * ten-second timer, and each RefreshProjectionEvent reloads the list from the helper. If the timer
 * fires while the list is still empty, a dialog offers help or a new search that arms the timer
 * again. Picking a device stores it as the selected one, opens ProjectioningActivity and closes
 * this page.
 */
package com.cm.sjy.ui.projection;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.fourthline.cling.model.meta.Device;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 选择投屏设备:搜索同一 Wi-Fi 下的 DLNA 设备,选中后进入投屏控制页。
 * 参数 url、title、totalTime 原样交给 ProjectioningActivity。
 */
public class ProjectionFragment extends BaseSupportFragment {
    private static final String TAG = "ProjectionFragment";
    /**
     * 搜索这么久仍没有设备时提示
     */
    private static final long SEARCH_TIME_OUT = 10 * 1000;

    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;

    private DeviceAdapter mAdapter;
    private String url, title;
    private long totalTime;

    public static ProjectionFragment newInstance(Bundle args) {
        ProjectionFragment fragment = new ProjectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_projection;
    }

    @Override
    protected boolean isShowProjectionFloatView() {
        return false;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // Without arguments, url and title stay null and totalTime stays 0, and these values are
        // passed on unchanged.
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            totalTime = bundle.getLong("totalTime");
        }
        mAdapter = new DeviceAdapter(new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores a second quick tap so the cast screen is not opened twice.
            if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                return;
            }
            Device<?, ?, ?> device = mAdapter.getData().get(position);
            ProjectionHelpUtil.getInstance().setSelectDevice(device);
            ProjectioningActivity.startActivity(context, url, title, totalTime);
            // Closes this page once the cast screen has been started.
            activityFinish();
        });
        ProjectionHelpUtil.getInstance().bindService();
        refreshDevices();
        startSearchTimeOut();
    }

    private void refreshDevices() {
        // Copies the helper's list, so later changes there do not alter the adapter's data.
        List<Device<?, ?, ?>> devices = new ArrayList<>(ProjectionHelpUtil.getInstance().getDevices());
        mAdapter.setNewData(devices);
        // The spinner stays visible as long as no device is known.
        progressBar.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private final Runnable searchTimeOut = () -> {
        // Does nothing once the fragment is detached, or when at least one device arrived during
        // the wait.
        if (!isAdded() || !mAdapter.getData().isEmpty()) {
            return;
        }
        LogUtils.d(TAG + " 没有搜索到投屏设备");
        progressBar.setVisibility(View.GONE);
        new ProjectionNoDeviceDialog(_mActivity, new ProjectionNoDeviceDialog.Listener() {
            @Override
            public void toHelp() {
                startWebView(Constants.WebViewType.HELP);
            }

            @Override
            public void toReTry() {
                // Retry restarts both the search and the ten-second wait.
                progressBar.setVisibility(View.VISIBLE);
                ProjectionHelpUtil.getInstance().searchDevice();
                startSearchTimeOut();
            }
        }).show();
    };

    private void startSearchTimeOut() {
        // Removing the pending timeout first keeps at most one queued, so repeated retries never
        // stack dialogs.
        x.task().removeCallbacks(searchTimeOut);
        x.task().postDelayed(searchTimeOut, SEARCH_TIME_OUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshProjectionEvent(RefreshProjectionEvent event) {
        refreshDevices();
    }

    @Event(R.id.image_back_main)
    private void onBackView(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        customBackFragment(view);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending timeout so it cannot run against a destroyed view.
        x.task().removeCallbacks(searchTimeOut);
        super.onDestroyView();
    }

    private class DeviceAdapter extends BaseQuickAdapter<Device<?, ?, ?>, BaseViewHolder> {

        DeviceAdapter(List<Device<?, ?, ?>> data) {
            super(R.layout.item_projection_device, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Device<?, ?, ?> item) {
            // Shows the device's friendly name, and the check mark only on the device the helper
            // reports as current.
            helper.setText(R.id.txt_name, item.getDetails().getFriendlyName())
                    .setVisible(R.id.img_select, ProjectionHelpUtil.getInstance().isCurrenDevice(item));
        }
    }
}
