/*
 * Hosts one file-browsing screen inside a parent container and picks its root child fragment from
 * the classification bean's type, plus the "homeTab" and "homeRoot" argument flags. The child
 * fields set in initFragments then steer everything after it: the toolbar set-up, the back button,
 * which menu layout is inflated and who prepares and handles it. Bus events from the children
 * change the menu's visibility, pop the child stack or update the title. When both home flags are
 * set, a home layout is used and a HomeTabFilePageMenuLogic instance and a HomePointLogic instance
 * drive the toolbar and the transfer-item badge.
 */
package com.cm.sjy.ui.remote;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FileEmptyFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.event.UpdateMenuEvent;
import com.cm.sjy.event.device.DiskNameChangeEvent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.exlink.DeviceExLinkListFragment;
import com.cm.sjy.ui.exlink.ExLinkCreateFileAddFragment;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.classification.BackChildEvent;
import com.cm.sjy.ui.remote.classification.GetDateOfFileListFragment;
import com.cm.sjy.ui.remote.classification.GetFileFromClassForDateFragment;
import com.cm.sjy.ui.remote.classification.GetFileFromClassForDateV3Fragment;
import com.cm.sjy.ui.remote.external.SambaFileFragment;
import com.cm.sjy.ui.remote.external.USBFragment;
import com.cm.sjy.ui.remote.external.copy.CopyFileWindowView;
import com.cm.sjy.ui.remote.local.LocalDownLoadDirFragment;
import com.cm.sjy.ui.safetybox.fragment.SBMainFm;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RemoteFileFragment extends BackFragment {
    /**
     * Created in initView only when homeTab is set, so every call through it is null-guarded.
     */
    HomeTabFilePageMenuLogic logic;
    @ViewInject(R.id.vg_toolbar)
    protected View vg_toolbar;
    @ViewInject(R.id.img_right1)
    private ImageView mImgArrow;
    /**
     * Bean read from the arguments in initFragments; its classification type chooses the root
     * child fragment.
     */
    private ClassficationBean mBean;
    private boolean homeTab;
    /**
     * Child fragment references assigned in initFragments; whichever one is non-null decides the
     * menu, back and bus-event routing below.
     */
    private ExLinkCreateFileAddFragment exLinkFileAddFragment;
    private SBMainFm sbMainFm;
    private USBFragment usbFragment;
    private LocalDownLoadDirFragment localDownLoadDirFragment;
    private DeviceExLinkListFragment mExternalLinkMainFragment;
    /**
     * Only looked up when homeTab is set and CMDeviceUtils.userNewCopyUsbLogic() returns true;
     * otherwise it stays null.
     */
    CopyFileWindowView copyFileWindowView;
    private boolean homeRoot;
    /**
     * Assigned only by loadNewDateFragment, for a new device version when the bean is not marked
     * isSomeDay; when non-null the left icon becomes search.
     */
    private GetFileFromClassForDateV3Fragment v3Fragment;
    /**
     * Stored only when no child owns the menu, so editMenu and the refresh in
     * onTabFileDirChangeEvent do nothing until then.
     */
    Menu mMenu;

    /**
     * Callers pass the flags and data ("homeTab", "homeRoot", "diskSerial", "DATA") through this
     * bundle, which is read again on each later call.
     */
    public static RemoteFileFragment newInstance(Bundle bundle) {
        RemoteFileFragment fragment = new RemoteFileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        // Reads the flags here because the layout choice depends on them: both true gives
        // fragment_base_home, any other combination gives fragment_base.
        homeTab = getArguments().containsKey("homeTab") ? getArguments().getBoolean("homeTab", false) : false;
        homeRoot = getArguments().containsKey("homeRoot") ? getArguments().getBoolean("homeRoot", false) : false;
        return homeTab && homeRoot ? R.layout.fragment_base_home : R.layout.fragment_base;
    }

    @Override
    protected boolean usedImmersionBar() {
        // Immersion bar handling applies only to the home root layout; every other combination
        // returns false.
        return (homeTab && homeRoot) ? MainFragment.initImmersionBar(this, R.id.top_view_tab2, true) : false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The menu logic and the copy window are resumed only for the home root screen; the badge
        // check below runs in all cases once the point logic exists.
        if (homeTab && homeRoot) {
            if (logic != null) {
                logic.onSupportVisible();
            }
            if (copyFileWindowView != null) {
                copyFileWindowView.start();
            }
        }
        if (mHomePointLogic != null) {
            mHomePointLogic.checkPoint();
        }
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // Re-reads the flags so the switch and the copy-window check do not rely on getContentView
        // having run first.
        mBean = getClassBean();
        homeTab = getArguments().containsKey("homeTab") ? getArguments().getBoolean("homeTab", false) : false;
        homeRoot = getArguments().containsKey("homeRoot") ? getArguments().getBoolean("homeRoot", false) : false;
        switch (mBean.getClassficationType()) {
            case Constants.CFileType.PICTURE:
            case Constants.CFileType.VIDEO:
            case Constants.CFileType.MUSIC:
                loadNewDateFragment();
                break;
            case Constants.CFileType.SDCARD:
                // The integer passed to USBFragment.newInstance is the only difference between the
                // SDCARD (2), USB (1) and TEMP_DIR (4) cases.
                usbFragment = USBFragment.newInstance(mBean, 2);
                loadRootFragment(usbFragment);
                break;
            case Constants.CFileType.USB:
                usbFragment = USBFragment.newInstance(mBean, 1);
                loadRootFragment(usbFragment);
                break;
            case Constants.CFileType.RECENT:
                loadRootFragment(LastAccessFragment.newInstance(mBean));
                break;
            case Constants.CFileType.SAFETYBOX_TYPE:
            case Constants.CFileType.SAFETYBOX_TYPE_ADD:
                sbMainFm = SBMainFm.newInstance(mBean, getArguments().getString("diskSerial"));
                loadRootFragment(sbMainFm);
                break;
            case Constants.CFileType.LOCAL_DOWNLOAD_PATH:
                localDownLoadDirFragment = LocalDownLoadDirFragment.newInstance(mBean);
                loadRootFragment(localDownLoadDirFragment);
                break;
            case Constants.CFileType.MOVE_COPY_FILE_ERROR:
                // No child is loaded for this type, so the container starts empty.
                break;
            case Constants.CFileType.FAVORITE:
                loadNewDateFragment();
                break;
            case Constants.CFileType.TEMP_DIR:
                usbFragment = USBFragment.newInstance(mBean, 4);
                loadRootFragment(usbFragment);
                break;
            // The literal 50 is matched directly; it loads the external-link file-add child using
            // the "diskSerial" argument.
            case 50:
                exLinkFileAddFragment = ExLinkCreateFileAddFragment.newInstance(mBean, getArguments().getString("diskSerial"));
                loadRootFragment(exLinkFileAddFragment);
                break;
            default:
                // On the home root, nothing is loaded here; the point logic and the toolbar logic
                // own that screen.
                if (!(homeTab && homeRoot)) {
                    if (mBean.isSomeDay) {
                        loadBeanIsSmoeDay();
                    } else {
                        loadRootFragment(GetFileFromClassForDateFragment.newInstance(mBean));
                    }
                }
                break;

        }

        if (homeTab && CMDeviceUtils.userNewCopyUsbLogic()) {
            // The copy_file_dialog view must exist in the inflated layout, because the cast result
            // is used without a null check.
            copyFileWindowView = (CopyFileWindowView) getmRootView().findViewById(R.id.copy_file_dialog);
            copyFileWindowView.setFragment(this);
            copyFileWindowView.start();
        }
    }

    /**
     * Older devices (neither check true) get GetFileFromClassForDateFragment; newer ones get the
     * V3 list; isSomeDay sends both to the per-day list.
     */
    private void loadNewDateFragment() {
        //新版本显示新的  单独版本需要加上
        if (!CMDeviceUtils.isNewDeviceVersion() && !CMDeviceUtils.isCM1NewVersion3182()) {
            if (mBean.isSomeDay) {
                loadBeanIsSmoeDay();
            } else {
                loadRootFragment(GetFileFromClassForDateFragment.newInstance(mBean));
            }
        } else {
            if (!mBean.isSomeDay) {
                v3Fragment = GetFileFromClassForDateV3Fragment.newInstance(mBean);
                loadRootFragment(v3Fragment);
            } else {
                loadBeanIsSmoeDay();
            }
        }
    }

    // Loads the day file list, using the member from "DATA" or the disk serial when present
    private void loadBeanIsSmoeDay() {
        // Checks "DATA" before "diskSerial"; if neither holds a value, the child is built with a
        // null serial and the homeTab flag.
        Bundle arguments = getArguments();
        if (arguments.containsKey("DATA") && arguments.getSerializable("DATA") != null) {
            loadRootFragment(GetDateOfFileListFragment.newInstance(mBean, (Member) arguments.getSerializable("DATA")));
        } else if (arguments.containsKey("diskSerial") && arguments.getString("diskSerial") != null) {
            loadRootFragment(GetDateOfFileListFragment.newInstance(mBean, arguments.getString("diskSerial"), homeTab));
        } else {
            loadRootFragment(GetDateOfFileListFragment.newInstance(mBean, null, homeTab));
        }
    }

    @Override
    protected void initView() {
        // Home tab hands the title and arrow to HomeTabFilePageMenuLogic; the V3 list gets a
        // centred title with a search icon in the navigation slot.
        if (homeTab) {
            logic = new HomeTabFilePageMenuLogic(this, mImgArrow, mLayout_title, mBean);
        } else if (v3Fragment != null) {
            setV3CenterTitle(mBean.getClassficationName());
            setNavigationIcon(R.drawable.toolbar_search);
        } else {
            setV3Title(mBean.getClassficationName());
        }
    }

    @Override
    protected int toolbarLeftIcon() {
        // Matches initView: with the V3 list the left slot shows search instead of the base back
        // icon.
        if (v3Fragment != null) {
            return R.drawable.toolbar_search;
        }
        return super.toolbarLeftIcon();
    }

    @Override
    protected void backListener(View v) {
        // With the V3 list the left icon is search, so pressing it opens search and never
        // navigates back.
        if (v3Fragment != null) {
            startSearch();
            return;
        } else if ((exLinkFileAddFragment != null || sbMainFm != null || usbFragment != null || localDownLoadDirFragment != null || mExternalLinkMainFragment != null)
                && getChildFragmentManager().getBackStackEntryCount() > 1) {
            // Pops inside this container only while more than one child entry exists; with a
            // single entry the base handler takes the press.
            popChild();
        } else {
            super.backListener(v);
        }
    }

    /**
     * On the home tab, true only when the top child is one of the three listed types and reports
     * isHomeRoot(); every other case returns false.
     */
    public boolean canBackEntry() {
        if (homeTab) {
            BaseSupportFragment top = (BaseSupportFragment) getTopChildFragment();
            if (top instanceof GetDateOfFileListFragment) {
                return ((GetDateOfFileListFragment) top).isHomeRoot();
            } else if (top instanceof USBFragment) {
                return ((USBFragment) top).isHomeRoot();
            } else if (top instanceof SambaFileFragment) {
                return ((SambaFileFragment) top).isHomeRoot();
            }
        }
        return false;
    }

    @Override
    public void initToolbar(View v) {
        super.initToolbar(v);
        if (!homeTab) {
            setBack();
        } else if (logic != null) {
            logic.initToolbar(v);
        }
    }


    public void refreshLeft() {
        if (logic != null) logic.refreshLeft();
    }

    @Event(R.id.layout_title)
    private void onNewClick(View v) {
        if (homeTab) {
            switch (v.getId()) {
                case R.id.layout_title:
                    if (logic != null) logic.titleClick(v);
                    break;
            }
            return;
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        // Precedence is safety box, then external-link add, then V3 list; the same order is used
        // in onPrepareOptionsMenu and onOptionsItemSelected, so one child owns the whole menu.
        mBean = getClassBean();
        if (sbMainFm != null) {
            return sbMainFm.getChildMenuLayoutResId();
        }
        if (exLinkFileAddFragment != null) {
            return exLinkFileAddFragment.getChildMenuLayoutResId();
        }
        if (v3Fragment != null) {
            return v3Fragment.getChildMenuLayoutResId();
        }
        return R.menu.menu_remote_file_fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When a child owns the menu it prepares it and mMenu is not stored; only the default menu
        // is refreshed here and kept for later updates.
        super.onPrepareOptionsMenu(menu);
        if (sbMainFm != null) {
            sbMainFm.onPrepareOptionsChildMenu(menu);
            return;
        }
        if (exLinkFileAddFragment != null) {
            exLinkFileAddFragment.onPrepareOptionsChildMenu(menu);
            return;
        }
        if (v3Fragment != null) {
            v3Fragment.onPrepareOptionsChildMenu(menu);
            return;
        }
        refreshMenu(menu);
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A child that owns the menu receives every item and its result is returned as-is.
        if (sbMainFm != null) {
            return sbMainFm.onOptionsItemChildSelected(item);
        }
        if (exLinkFileAddFragment != null) {
            return exLinkFileAddFragment.onOptionsItemChildSelected(item);
        }
        if (v3Fragment != null) {
            return v3Fragment.onOptionsItemChildSelected(item);
        }
        if (homeTab) {
            // Search on the home tab opens the disk search only when the top child is the per-day
            // list; true is returned either way, so super never sees this item.
            if (item.getItemId() == R.id.search) {
                MethodUtils.onUMengEvent(context,"EVENT_338");
                BaseSupportFragment top = (BaseSupportFragment) getTopChildFragment();
                if (top instanceof GetDateOfFileListFragment) {
                    GetDateOfFileListFragment tmp = ((GetDateOfFileListFragment) top);
                    try {
                        // The search gets the bean's clone() result instead of the child's own
                        // bean; anything thrown is printed and the search is skipped.
                        ClassficationBean b = tmp.getClassBean().clone();
                        top.toHomeTabDiskSearch(context,b, tmp.getDiskSerial());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                return true;
            }
            // Transfer and new-folder taps only log an analytics event and then fall through to
            // the base handling.
            if (item.getItemId() == R.id.item_tran) {
                MethodUtils.onUMengEvent(context,"EVENT_339");
            }
            if (item.getItemId() == R.id.add_dir) {
                MethodUtils.onUMengEvent(context,"EVENT_341");
            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMenuEvent(UpdateMenuEvent event) {
        // Ignored whenever a child owns the menu, since that menu is not the one stored in mMenu.
        if (sbMainFm != null) return;
        if (v3Fragment != null) return;
        if (exLinkFileAddFragment != null) return;
        editMenu(event.show);
    }

    /**
     * Shows or hides, and enables or disables, every item together, for example hiding all of them
     * when event.show is false.
     */
    private void editMenu(boolean modify) {
        if (mMenu != null) {
            for (int i = 0; i < mMenu.size(); i++) {
                mMenu.getItem(i).setVisible(modify);
                mMenu.getItem(i).setEnabled(modify);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackChildEvent(BackChildEvent event) {
        popChild();
    }

    /**
     * Sticky, so a disk name posted before this fragment registered is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDiskNameChangeEvent(DiskNameChangeEvent event) {
        if (logic != null) logic.onDiskNameChangeEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabFileDirChangeEvent(TabFileDirChangeEvent event) {
        // Without the home menu logic, the new directory name goes straight into the title.
        if (logic != null) logic.onTabFileDirChangeEvent(event);
        else {
            setV3Title(event.fileName);
        }
        if (mMenu != null) refreshMenu(mMenu);
    }

    @Override
    protected void refreshMenu(Menu menu) {
        // Reads the bean again into a local variable, so the checks below use the current
        // arguments rather than the field.
        ClassficationBean mBean = getClassBean();
        // Outside the home tab, the base menu is refreshed first and then items are hidden for
        // share pages, the local download path, type 49 and BT-task beans.
        if (!homeTab) {
            super.refreshMenu(menu);
            if (mBean.formSharePage) {
                setMenuItemVisible(menu, R.id.search, false);
                // formSharePageInDir only matters together with formSharePage, because it is
                // checked inside that branch.
                if (mBean.formSharePageInDir) {
                    setMenuItemVisible(menu, R.id.select_item, false);
                }
            }
            if (mBean.getClassficationType() == Constants.CFileType.LOCAL_DOWNLOAD_PATH) {
                setMenuItemVisible(menu, R.id.search, false);
                setMenuItemVisible(menu, R.id.sort_type, false);
            }
            if (mBean.getClassficationType() == 49) {
                setMenuItemVisible(menu, R.id.search, false);
                setMenuItemVisible(menu, R.id.sort_type, false);
            }
            if (mBean.isBtTaskInit) {
                setMenuItemVisible(menu, R.id.search, false);
                setMenuItemVisible(menu, R.id.sort_type, false);
                setMenuItemVisible(menu, R.id.list_type, false);
                setMenuItemVisible(menu, R.id.item_tran, false);
                setMenuItemVisible(menu, R.id.add_dir, false);
            }
            return;
        }
        // Home tab: list, select and sort are always hidden; new-folder and search show only when
        // the top child is not Samba, USB or an empty-file fragment.
        BaseSupportFragment top = (BaseSupportFragment) getTopChildFragment();
        setMenuItemVisible(menu, R.id.list_type, false);
        setMenuItemVisible(menu, R.id.select_item, false);
        setMenuItemVisible(menu, R.id.list_type, false);
        setMenuItemVisible(menu, R.id.sort_type, false);
        setMenuItemVisible(menu, R.id.add_dir, (top instanceof SambaFileFragment) || (top instanceof USBFragment) || (top instanceof FileEmptyFragment) ? false : true);
        setMenuItemVisible(menu, R.id.search, (top instanceof SambaFileFragment) || (top instanceof USBFragment) || (top instanceof FileEmptyFragment) ? false : true);
        // hiddenSearch overrides the visibility worked out from the top child.
        if (mBean.hiddenSearch){
            setMenuItemVisible(menu, R.id.search,false);
        }
        setMenuShowAsAction(menu);
        // Created lazily on the first home-tab refresh and reused afterwards; onSupportVisible and
        // onDestroy check it for null because it may never exist.
        if (mHomePointLogic == null) mHomePointLogic = new HomePointLogic(this);
        mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fast double tap on the transfer action view is dropped before it is routed
                // into onOptionsItemSelected.
                if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                onOptionsItemSelected(menu.findItem(R.id.item_tran));
            }
        });
        mHomePointLogic.checkPoint();
    }

    /**
     * Also drives the transfer badge through checkPoint in onSupportVisible; released in
     * onDestroy.
     */
    HomePointLogic mHomePointLogic = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the home menu logic release what it holds when the view is torn down; the point
        // logic is kept until onDestroy.
        if (logic != null) logic.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onFinish on the point logic is called in onDestroy, not onDestroyView.
        if (mHomePointLogic != null) mHomePointLogic.onFinish();
    }
}
