/*
 * Keeps the file tab's toolbar, disk picker popup and root child page in step with the device's
 * disk list. refreshLeft is the hub: it reads SelectDiskPop's static menu, shows or hides the
 * arrow and creates the popup on first use. Through topLeftClick it loads an empty page or a disk
 * or external-storage listing and sets the title. Finished device-info loads, the
 * HasDiskInfoListEvent bus event and returns to the tab (onSupportVisible) all lead into it.
 * Directory changes reported through onTabFileDirChangeEvent switch the toolbar between the root
 * view with the disk picker and a subfolder view with a back arrow. The host must call
 * onDestroyView to undo the EventBus registration made in the constructor.
 */
package com.cm.sjy.ui.remote;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.cm.sjy.animations.RotateDown;
import com.cm.sjy.animations.RotateUp;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FileEmptyFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.MultipleMenuItem;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.event.device.DiskNameChangeEvent;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.popupwindow.v3.SelectDiskPop;
import com.cm.sjy.popupwindow.v3.SelectDiskPop.Bean;
import com.cm.sjy.ui.guide.FileTabTempInitPop;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.remote.external.USBFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

public class HomeTabFilePageMenuLogic {
    /**
     * The disk bean last passed to topLeftClick, so the one whose page is showing; null while the
     * empty page is shown. refreshLeft and onSupportVisible compare it with the popup's current
     * data.
     */
    SelectDiskPop.Bean mClikcBean;
    boolean firstInit = true;
    SelectDiskPop selectDiskPop;
    LoadDeviceInfo2 loadDeviceInfo2 = new LoadDeviceInfo2();
    FragmentActivity activity;
    BaseSupportFragment supportFragment;
    ImageView mImgArrow;
    LinearLayout mLayout_title;
    /**
     * The latest directory change; titleClick and initToolbar read its dirId, where "0" or an
     * empty string means the disk root.
     */
    TabFileDirChangeEvent event;
    ClassficationBean mBean;

    public HomeTabFilePageMenuLogic(BaseSupportFragment supportFragment, ImageView mImgArrow, LinearLayout mLayout_title, ClassficationBean mBean) {
        this.supportFragment = supportFragment;
        this.activity = supportFragment.getActivity();
        this.mImgArrow = mImgArrow;
        this.mLayout_title = mLayout_title;
        this.mBean = mBean;
        // Every finished device-info load, including the one titleClick starts, re-runs
        // refreshLeft so the popup and page follow the new disk list.
        loadDeviceInfo2.setListener(info -> refreshLeft());

        // Checking first avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this))//加上判断
            EventBus.getDefault().register(this);
    }

    /**
     * Called by the host when its view, made with this logic, is destroyed; a new view makes a new
     * logic that registers again.
     */
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasDiskInfoListEvent(HasDiskInfoListEvent event) {
        System.out.println("HasDiskInfoListEvent=====刷新" + (selectDiskPop != null) + "  ");
        // Rebuilds only when there is no popup yet or its getAllIndex() returns 0; otherwise the
        // existing popup is left as it is.
        if (selectDiskPop == null || selectDiskPop.getAllIndex() == 0) {
            refreshLeft();
        }
    }

    protected void setV3Title(String str) {
        supportFragment.setV3Title(str);
    }

    /**
     * Opens the disk picker from the title; does nothing until refreshLeft has created the popup.
     */
    public void titleClick(View view) {
        try {
            if (selectDiskPop == null) {
                return;
            }
            // Inside a subfolder the title shows the folder name, so the picker only opens at the
            // disk root.
            if (!event.dirId.equals("0") && !event.dirId.equals("")) return;

            // Choosing a different row selects it and loads that disk. Choosing the current row
            // only resets the title while the arrow is visible, and otherwise reloads that disk's
            // page. Each load gets a fresh clone of mBean, so topLeftClick's changes never reach
            // the shared bean.
            selectDiskPop.setOnPopItemClickListener((mAdapter, mPop, position) -> {
                try {
                    ClassficationBean classficationBean = mBean.clone();
                    if (position != selectDiskPop.getSelectIndex()) {
                        selectDiskPop.setSelectIndex(position);
                        topLeftClick(selectDiskPop.getSelectBean(), classficationBean);
                    } else {
                        Bean selectBean = selectDiskPop.getSelectBean();
                        if (mImgArrow.getVisibility() == View.VISIBLE) {
                            setV3Title(selectBean.getName());
                        } else {
                            topLeftClick(selectDiskPop.getSelectBean(), classficationBean);
                        }
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            });

            // The arrow rotates up here and back down in the dismiss listener set below.
            YoYo.with(new RotateUp()).duration(200).playOn(mImgArrow);

            // API level 24 uses showPopupWindow; every other level uses showAsDropDown anchored to
            // the clicked view.
            if (Build.VERSION.SDK_INT == 24) {
                selectDiskPop.showPopupWindow();
            } else {
                selectDiskPop.showAsDropDown(selectDiskPop.getPopupWindow(), view, 0, 0);
            }

            selectDiskPop.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    YoYo.with(new RotateDown()).duration(200).playOn(mImgArrow);
                }
            });
            selectDiskPop.notifyDataSetChanged();
            // An empty menu means no disk is known, so the page falls back to the no-disk state;
            // the device-info load below then refreshes again through the listener.
            if (SelectDiskPop.getMenuSize() == 0) {
                refreshLeft();
            }
            loadDeviceInfo2.loadDiskAndUDisk();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            MethodUtils.showToast(supportFragment.getActivity(), R.string._exception_unknown);
        }

    }

    public void onSupportVisible() {
        //显示引导气泡
        FileTabTempInitPop.show(supportFragment.getActivity(), supportFragment.getVgToolbar());
        // When the popup exists and checkMenuSame() holds, only a change in the selected disk is
        // handled here; otherwise the whole left side is rebuilt through refreshLeft.
        if (selectDiskPop != null && selectDiskPop.checkMenuSame()) {
            try {
                // Only type 0 beans, the ones shown with GetDateOfFileListFragment, are checked
                // here.
                if (mClikcBean != null && mClikcBean.type == 0) {
                    selectDiskPop.notifyDataSetChanged();
                    if (!mClikcBean.equals(selectDiskPop.getSelectBean())) {
                        //序列号相同则只更新标题，否则重新加载左侧磁盘
                        if ((""+mClikcBean.serialNo).equals(""+selectDiskPop.getSelectBean().serialNo)) {
                            mClikcBean = selectDiskPop.getSelectBean();
                            setV3Title(mClikcBean.getName());
                        } else {
                            refreshLeft();
                        }
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                selectDiskPop = null;
                refreshLeft();
            }
        } else {
            refreshLeft();
        }
    }

    public void refreshLeft() {
        if (SelectDiskPop.getMenuSize() == 0) {
            mImgArrow.setVisibility(View.GONE);
            noDiskInit();
        } else {
            mImgArrow.setVisibility(View.VISIBLE);
            // A new popup comes with its own selected bean, which setSelectDisk loads right away.
            if (null == selectDiskPop) {
                selectDiskPop = new SelectDiskPop(supportFragment.getActivity());
                setSelectDisk();
            } else {
                selectDiskPop.notifyDataSetChanged();
                List<Bean> list = SelectDiskPop.getData(false);
                // If the loaded disk is gone from the list, the selection resets to the first row
                // and that disk is loaded. If it is still there, only the row index moves to match
                // it, with no reload. Example: list [A,B,C] with C loaded becoming [A,C] moves the
                // index from 2 to 1.
                if (mClikcBean != null) {
                    if (!list.contains(mClikcBean)) {//选中的设备被清除
                        selectDiskPop.setSelectIndex(0);
                        setSelectDisk();
                    } else {
                        int i = list.indexOf(mClikcBean);
                        selectDiskPop.setSelectIndex(i);
                    }
                }
                // Redraws after the index change so the highlighted row matches.
                selectDiskPop.notifyDataSetChanged();
            }
        }
    }


    /**
     * Sets the title and loads the popup's selected disk; failures are only printed, leaving the
     * previous page in place.
     */
    private void setSelectDisk() {
        try {
            Bean selectBean = selectDiskPop.getSelectBean();
            supportFragment.setV3Title(selectBean.getName());
            topLeftClick(selectBean, mBean.clone());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the popup so that the next refreshLeft with disks creates a new one, then shows the
     * empty page under the generic file title.
     */
    private void noDiskInit() {
        selectDiskPop = null;
        try {
            setV3Title(MethodUtils.getString(R.string.string_file));
            topLeftClick(null, mBean.clone());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the bean, then picks the child page by type: null gives FileEmptyFragment, type 0
     * gives GetDateOfFileListFragment for that disk serial, and any other type gives USBFragment.
     * Types 2, 1 and 4 replace the passed bean with a new SD card, USB or temporary-folder bean
     * rooted at the disk's path; other types keep the passed clone.
     */
    private void topLeftClick(Bean selectBean, ClassficationBean classficationBean) {
        mClikcBean = selectBean;
        if (null == selectBean) {
            supportFragment.loadRootFragment( FileEmptyFragment.newInstance(classficationBean), false, false);
        } else {
            if (selectBean.type == 2) { //sd
                classficationBean = new ClassficationBean(Constants.CFileType.SDCARD, R.drawable.sdcard, MethodUtils.getString(R.string.sd));
                classficationBean.isSomeDay = true;
                classficationBean.setPathName(selectBean.path);
            } else if (selectBean.type == 1){
                classficationBean = new ClassficationBean(Constants.CFileType.USB, R.drawable.usb,  MethodUtils.getString(R.string.usb));
                classficationBean.isSomeDay = true;
                classficationBean.setPathName(selectBean.path);
            } else if (selectBean.type == 4) {
                classficationBean = new ClassficationBean(Constants.CFileType.TEMP_DIR, R.drawable.usb, MethodUtils.getString(R.string.string_temporaryfolder));
                classficationBean.isSomeDay = true;
                classficationBean.setPathName(selectBean.path);
            }
            if (selectBean.type == 0) {
                classficationBean.diskSerial = selectBean.serialNo;
                supportFragment.loadRootFragment(GetDateOfFileListFragment.newInstance(classficationBean, selectBean.serialNo, true), false, false);
            } else {
                supportFragment.loadRootFragment(USBFragment.newInstance(classficationBean, selectBean.type, true, true), false, false);
            }
            supportFragment.setV3Title(selectBean.getName());
        }
    }


    /**
     * Builds a one-entry menu for the device's own disk; its description fills the
     * device_storage_info format with used capacity first, then total capacity.
     */
    private List<MultipleMenuItem> initRoot() {
        List<MultipleMenuItem> menus = new ArrayList<>();

        //我的磁盘
        MultipleMenuItem.DiskForFileItem iMyDisk = new MultipleMenuItem.DiskForFileItem();
        String capacity = CMDeviceUtils.getDeviceInfo2().getCapacity();
        String userdCapacity = CMDeviceUtils.getDeviceInfo2().getUserdCapacity();
        iMyDisk.des = String.format(MethodUtils.getString(R.string.device_storage_info), userdCapacity, capacity);
        iMyDisk.name = MethodUtils.getString(R.string.string_disk);
        iMyDisk.type = 3;
        menus.add(new MultipleMenuItem(R.id.item_disk_1, 11, iMyDisk.name, iMyDisk));
        return menus;
    }

    /**
     * Retitles only when the renamed disk is the one selected in the popup.
     */
    public void onDiskNameChangeEvent(DiskNameChangeEvent event) {//系统内存名字改变
        if (selectDiskPop != null) {
            if (selectDiskPop.getSelectBean().serialNo.equals(event.serialNo)) {
                setV3Title(event.name);
            }
        }
    }

    /**
     * Stores the event for titleClick and initToolbar. At the root the back icon is cleared and
     * the arrow and disk title return, or refreshLeft rebuilds them when no popup exists. In a
     * subfolder a back arrow replaces the picker and the title shows the folder name.
     */
    public void onTabFileDirChangeEvent(TabFileDirChangeEvent event) {
        this.event = event;
        if (event.dirId.equals("0") || event.dirId.equals("")) {
            leftIconAndTitle(-1);
            if (selectDiskPop != null) {
                mImgArrow.setVisibility(View.VISIBLE);
                Bean selectBean = selectDiskPop.getSelectBean();
                setV3Title(selectBean.getName());
            } else {
                refreshLeft();
            }
        } else {
            leftIconAndTitle(R.drawable.common_arrows_left);
            setV3Title(event.fileName);
        }
    }

    protected void initToolbar(View view) {
        // A missing event or dirId counts as the root, so toolbar set-up before any directory
        // change shows no back icon.
        if (event == null || event.dirId == null || event.dirId.equals("0") || event.dirId.equals("")) {
            leftIconAndTitle(-1);
        } else {
            leftIconAndTitle(R.drawable.common_arrows_left);
        }
    }

    /**
     * -1 means no navigation icon and gives the title a 16 dp left margin. Any other value is used
     * as the icon resource: it hides the disk arrow, makes the icon pop one child page and leaves
     * the margin at 0.
     */
    private void leftIconAndTitle(int drawableResId) {
        int title_left_margin = 0;
        if (drawableResId == -1) {
            supportFragment.clearNavigationIcon();
            title_left_margin = 16;
        } else {
            mImgArrow.setVisibility(View.GONE);
            supportFragment.setNavigationIcon(drawableResId);
            supportFragment.setNavigationOnClickListener(l -> {
                LogUtils.i("-------------", "setNavigationOnClickListener");
                supportFragment.popChild();
            });
        }
        if (mLayout_title != null) {
            // The cast requires mLayout_title to sit directly inside a Toolbar.
            Toolbar.LayoutParams pParams = (Toolbar.LayoutParams) mLayout_title.getLayoutParams();
            pParams.leftMargin = SizeUtils.dp2px(title_left_margin);
            mLayout_title.setLayoutParams(pParams);
        }
    }

    /**
     * Empty event class; posting it on the bus asks this logic to refresh its disk list.
     */
    public static class HasDiskInfoListEvent {}
}
