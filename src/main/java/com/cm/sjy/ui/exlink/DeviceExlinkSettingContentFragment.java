/*
 * Settings list with one editable row, the external-link member limit, shown between two spacer
 * rows. Tapping that row posts a sticky OpenDialogEvent carrying an EditNameFragment. The result
 * comes back as a sticky EditNameEvent of type 9, whose text is parsed into the device info's
 * extLinkUserLimit before the list is rebuilt.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.event.device.EditNameEvent;
import com.cm.sjy.http.SHttpHelper;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.dm.EditNameFragment;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 外链设置界面
 */
public class DeviceExlinkSettingContentFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {


    public static DeviceExlinkSettingContentFragment newInstance() {
        Bundle args = new Bundle();
        DeviceExlinkSettingContentFragment fragment = new DeviceExlinkSettingContentFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_device_setting;
    }

    @Override
    protected void initData() {
        super.initData();

    }


    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        return new MultipleMenuItemAdapter(getListInfo());
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Repeated fast taps on the same position are dropped, as are taps while the
                // device is offline (that check shows its own toast).
                if (ViewClickUtil.isFastDoubleClick(position))
                    return;

                if (CMDeviceUtils.isOfflinelineWithToast(context)) {
                    return;
                }

                try {
                    MultipleMenuItem model = mAdapter.getItem(position);

                    if (model == null) {
                        LogUtils.i("null  return");
                        return;
                    }

                    // Only the member-limit row reacts; spacer rows and any other ids do nothing.
                    switch (model.id) {


                        case R.id.exlink_set_number_layout: {
                            // The editor opens only when the device name can be set and the
                            // service can be reached.
                            if (CMDeviceUtils.isCanSetDeviceName()
                                    && SHttpHelper.getInstance().isCanConnectService(context)) {
                                DMBaseBottomActivity.OpenDialogEvent event = new DMBaseBottomActivity.OpenDialogEvent(EditNameFragment.class.getName(), new Bundle());

                                event.isNewPage = false;
                                event.title = MethodUtils.getString(R.string.exlink_access_member);
                                event.showBack = true;
                                event.rightTitle = MethodUtils.getString(R.string.string_complete);
                                // The last argument, 9, is the same type value onEditNameEvent
                                // checks for.
                                event.supportFragment = EditNameFragment.newInstance(1, 2, 9);

                                // Because the event is sticky, a subscriber that registers later
                                // still receives it.
                                EventBus.getDefault().postSticky(event);
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }

    private void refreshRecyclerView() {

        // The list is replaced through a post on the RecyclerView, so it is rebuilt from the
        // updated limit on the view's message queue.
        mRecyclerView.post(() -> mAdapter.setNewData(getListInfo()));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditNameEvent(EditNameEvent event) {
        try {
            // The sticky event is removed first so it is not delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(event);

            if (event.type == 9) {
                // Non-numeric text makes parseInt throw. The catch then leaves the limit unchanged
                // and skips the refresh.
                CMDeviceUtils.getDeviceInfo2().extLinkUserLimit = Integer.parseInt(event.newName);
                refreshRecyclerView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public List<MultipleMenuItem> getListInfo() {

        List<MultipleMenuItem> items = new ArrayList<>();


        // Spacer rows of type 1000 and 1001 surround the single row of type 2, whose right-hand
        // text is the current limit as a string.
        items.add(new MultipleMenuItem(0, 1000, ""));

        items.add(new MultipleMenuItem(R.id.exlink_set_number_layout, 2
                , getString(R.string.exlink_access_member),
                new MultipleMenuItem.ItemText("" + CMDeviceUtils.getDeviceInfo2().extLinkUserLimit)));


        items.add(new MultipleMenuItem(0, 1001, ""));


        return items;
    }

}
