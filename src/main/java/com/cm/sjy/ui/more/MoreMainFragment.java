package com.cm.sjy.ui.more;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.RVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.device.add.DeviceAddActivity;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.device.manager.recycle.RecycleActivity;
import com.cm.sjy.ui.device.manager.sharedevice.V3ShareDeviceFragment;
import com.cm.sjy.ui.exlink.DeviceExLinkListFragment;
import com.cm.sjy.ui.exlink.ExLinkHelper;
import com.cm.sjy.ui.exlink.UserExLinkSingleFragment;
import com.cm.sjy.ui.home.logic.HomeCheckUpdate;
import com.cm.sjy.ui.message.NewMessageActivity;
import com.cm.sjy.ui.more.about.AboutActivityV2;
import com.cm.sjy.ui.more.adapter.MultipleMenuItemAdapter;
import com.cm.sjy.ui.more.other.BenefitsAndAuthActivity;
import com.cm.sjy.ui.more.setting.SettingActivity;
import com.cm.sjy.ui.more.userInfo.AppUserInfoActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.openedition.certificate.CertificateActivity;
import com.cm.sjy.ui.repeatfile.view.RepeatFileActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LocalDataProvider;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * The More tab: the user (to the profile), the messages, the current device's card (to the device
 * pages) and the menu that LocalDataProvider gives (device tools while a device exists, then help,
 * settings and about). Also opened on its own by MoreActivity, with a back button.
 */
public class MoreMainFragment extends RVFragment<MultipleMenuItem, BaseViewHolder, MultipleMenuItemAdapter> {

    MoreDeviceInfoHV mMoreDeviceInfoHV;
    /**
     * Read from the last message check; the message row carries a red dot while it is true.
     */
    private boolean hasNewMsg = HomeCheckUpdate.hasNewMsg;

    public static MoreMainFragment newInstance(boolean showBack) {
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        MoreMainFragment fragment = new MoreMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_more_deviceinfo;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        if (getArguments() != null && getArguments().getBoolean("showBack", false)) {
            setBack();
        }
    }

    @Override
    protected boolean usedImmersionBar() {
        ImmersionBar.with(this).statusBarView(R.id.top_view).
                navigationBarColor(R.color.full_fragment_bg).statusBarDarkFont(true).addTag("MoreMainFragment").init();
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.more);
    }

    @Override
    protected MultipleMenuItemAdapter initAdapter() {
        return new MultipleMenuItemAdapter(getMenus());
    }

    /**
     * The device card is only there while the user has a device.
     */
    @Override
    protected void initHeaderView() {
        if (CMDeviceUtils.isDeviceExist()) {
            mMoreDeviceInfoHV = new MoreDeviceInfoHV(context);
            mAdapter.addHeaderView(mMoreDeviceInfoHV);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context).color(getColor(R.color.transparent))
                .sizeProvider((position, parent) -> 0)
                .build();
    }

    private List<MultipleMenuItem> getMenus() {
        List<MultipleMenuItem> items = new ArrayList<>();
        items.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.RADIO_TOP, ""));
        items.add(new MultipleMenuItem(R.id.item_user_image, MultipleMenuItem.ItemType.IMG_TEXT_RIGHT_IMG_ARROW, WorkApp.getUserMe().getUserName(),
                new MultipleMenuItem.ItemImgText(WorkApp.getUserMe().getHeadImg(), "")));
        if (!LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
            items.add(new MultipleMenuItem(R.id.item_message, MultipleMenuItem.ItemType.IMG_TEXT_ARROW, MethodUtils.getString(R.string.message_info),
                    new MultipleMenuItem.ItemImgText(R.drawable.message_system, ""), hasNewMsg));
        }
        items.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.RADIO_BOTTOM, ""));
        items.add(new MultipleMenuItem(0, MultipleMenuItem.ItemType.SMALL_SPACE_16, ""));
        items.addAll(LocalDataProvider.getInstance().getMoreMainMenuNew());
        return items;
    }

    /**
     * The menu and the device card are built again each time the tab shows, so changes made on the
     * pages opened from here show up on return.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        mAdapter.setNewData(getMenus());
        if (mMoreDeviceInfoHV == null) {
            initHeaderView();
        }
        if (mMoreDeviceInfoHV != null) {
            MethodUtils.setVisible(mMoreDeviceInfoHV, CMDeviceUtils.isDeviceExist());
            if (CMDeviceUtils.isDeviceExist()) {
                mMoreDeviceInfoHV.onSupportVisible();
            }
        }
        MoreMainMessageHelper.hasNewMsg((hasNew, count) -> {
            HomeCheckUpdate.hasNewMsg = hasNew;
            if (hasNewMsg != hasNew && isAdded()) {
                hasNewMsg = hasNew;
                mAdapter.setNewData(getMenus());
            }
            // The red dot on the bottom bar follows.
            EventBus.getDefault().post(new MainFragment.CheckMorePointEvent());
        });
    }

    @Override
    protected OnItemClickListener initOnItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (ViewClickUtil.isFastDoubleClick(position)) {
                    return;
                }
                // Any exception from a menu action is shown as a generic error toast, so the tap
                // never crashes the page.
                try {
                    MultipleMenuItem item = mAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    onMenuClick(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(e.toString());
                    showToast(R.string._exception_unknown);
                }
            }
        };
    }

    private void onMenuClick(MultipleMenuItem item) {
        switch (item.id) {
            case R.id.item_user_image:
                //个人信息
                startActivity(AppUserInfoActivity.class);
                break;
            case R.id.item_message:
                //消息
                startActivity(NewMessageActivity.class);
                break;
            case R.id.item_face_to_face:
                //面对面传输
                MethodUtils.onUMengEvent(context, "EVENT_376");
                DMBaseBottomActivity.startActivity(context, V3ShareDeviceFragment.newInstance(true), "", true);
                break;
            case R.id.item_rb:
                //回收站
                RecycleActivity.startActivity(context);
                break;
            case R.id.item_repeate_file:
                //文件去重
                RepeatFileActivity.toRepeatFileActivity(context);
                break;
            case R.id.cmbottombar_to_externalChanShare:
                //设备的外链
                ExLinkHelper.setExLinkCreateFunEnd();
                NormalBaseActivity.startActivity(context, DeviceExLinkListFragment.newInstance());
                break;
            case R.id.cmbottombar_to_read_exlink:
                //查看别人的外链
                if (LocalLoginHelper.getInstance().checkActionCanDotoWeb(context)) {
                    ExLinkHelper.setExLinkAccessFunEnd();
                    NormalBaseActivity.startActivity(context, UserExLinkSingleFragment.newInstance());
                }
                break;
            case R.id.item_certificate_setting:
                //证书管理
                MethodUtils.onUMengEvent(context, "EVENT_388");
                CertificateActivity.startActivity(context);
                break;
            case R.id.item_benefit:
                //权益与授权
                BenefitsAndAuthActivity.startActivity(context);
                break;
            case R.id.item_bluetooth:
                //蓝牙配网
                MethodUtils.onUMengEvent(context, "EVENT_374");
                DeviceAddActivity.checkPermissionsOk(() -> DeviceAddActivity.startActivitySetWifi(getActivity()));
                break;
            case R.id.item_online_service:
                //在线客服
                startWebView(Constants.WebViewType.HELP);
                break;
            case R.id.item_online_bbs:
                //论坛
                MainActivity.startAppOpenPage = Constants.StartAppOpenPage.BBS;
                CMIntentUtils.openAppPage(false);
                break;
            case R.id.item_setting:
                MethodUtils.onUMengEvent(context, "EVENT_373");
                SettingActivity.startActivity(context, 1);
                break;
            case R.id.item_about:
                //关于
                startActivity(AboutActivityV2.class);
                break;
            default:
                break;
        }
    }
}
