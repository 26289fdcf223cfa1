/*
 * Hosts two album tabs in a pager, with the personal album list at position 0 and
 * PhotoAlbumFragment at position 1, and switches to the second tab shortly after lazy init. It
 * also drives one shared edit "done" button. An EventBus EditEvent with isOpen set makes the
 * button visible. Pressing the button, receiving a closing EditEvent, or leaving a tab each go
 * through sendSuccess. sendSuccess tells the matching page to finish editing and hides the button
 * again, so the button's visibility doubles as the "edit in progress" flag.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhotoAlbumMainFragment extends TabViewPagerFragment {

    /** 当前选中的标签位置 */
    public static int chooseIndex;

    public PhotoAlbumMainFragment() {
    }

    public static PhotoAlbumMainFragment newInstance() {
        Bundle args = new Bundle();
        PhotoAlbumMainFragment fragment = new PhotoAlbumMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.album_menu_edit_success)
    protected TextView album_menu_edit_success;

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        // 选中事件
        mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                chooseIndex = tab.getPosition();
            }

            // onTabUnselected gets the tab being left, so sendSuccess(position) finishes editing
            // on that page through getByPosition rather than on the page being shown.
            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                // 切换的时候，数据更新
                sendSuccess(tab.getPosition());
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Selects position 1 (PhotoAlbumFragment) 100 ms after lazy init, so the pager opens on
        // the second tab instead of the personal one.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(1);
            }
        }, 100);
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager manager) {
        // Title order must match getItem: the first title labels position 0 (personal list), the
        // second labels position 1.
        return new AlbumAdapter(manager, new String[]{MethodUtils.getString(R.string.photoalbum_tab_gr), MethodUtils.getString(R.string.photoalbum_tab_jt)});
    }

    private class AlbumAdapter extends FPAdapter {

        public AlbumAdapter(FragmentManager fm, String[] titleNames) {
            super(fm, titleNames);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Only position 0 yields the personal list; every other position, including 1, creates
            // a new PhotoAlbumFragment.
            if (position == 0) {
                return PhotoAlbunPersonalFragment.newInstance();
            }
            return PhotoAlbumFragment.newInstance();
        }
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {

    }

    /**
     * Asks whichever page the adapter reports as current; any other page type, or an exception
     * during the lookup, counts as not editing.
     */
    public boolean isEditModel() {
        try {
            Object currentPage = mPagerAdapter.getInstantFragment();
            if (currentPage instanceof PhotoAlbunPersonalFragment) {
                return ((PhotoAlbunPersonalFragment) currentPage).isEditModel();
            }
            if (currentPage instanceof PhotoAlbumFragment) {
                return ((PhotoAlbumFragment) currentPage).isEditModel();
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Event(R.id.album_menu_edit_success)
    private void onEditSuccess(View view) {
        // Repeated taps within the click guard's window are dropped, so one tap finishes editing
        // once.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        // -1 tells sendSuccess to use the currently shown page instead of a tab position.
        sendSuccess(-1);
    }

    /**
     * 设置为编辑模式才能显示完成按钮
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditEvent(EditEvent event) {
        // Opening edit mode only shows the button; a closing event finishes editing on the current
        // page, which does nothing if the button is already hidden.
        if (event.isOpen) {
            MethodUtils.setVisible(album_menu_edit_success, true);
        } else {
            sendSuccess(-1);
        }
    }

    /**
     * 编辑完成更新数据
     */
    private void sendSuccess(int number) {
        // Acts only while the button is visible. For example, a switch from tab 0 to tab 1 during
        // editing calls the personal list's sendSuccess() and then hides the button, so a later
        // close event finds it hidden and returns.
        if (album_menu_edit_success.getVisibility() == View.VISIBLE) {
            BaseSupportFragment mFragment;
            if (number == -1) {
                mFragment = mPagerAdapter.getInstantFragment();
            } else {
                mFragment = mPagerAdapter.getByPosition(number);
            }
            if (mFragment != null && mFragment instanceof PhotoAlbunPersonalFragment) {
                ((PhotoAlbunPersonalFragment) mFragment).sendSuccess();
            } else if (mFragment != null && mFragment instanceof PhotoAlbumFragment) {
                ((PhotoAlbumFragment) mFragment).sendSuccess(-1);
            }
            MethodUtils.setVisible(album_menu_edit_success, false);
        }
    }

    /**
     * 编辑成功
     */
    public static class EditSuccessEvent {
        AlbumTypeModel albumTypeModel;

        public EditSuccessEvent(AlbumTypeModel albumTypeModel) {
            this.albumTypeModel = albumTypeModel;
        }

        public AlbumTypeModel getAlbumTypeModel() {
            return albumTypeModel;
        }
    }

    public static class EditEvent {
        boolean isOpen = false;

        public EditEvent(boolean isOpen) {
            this.isOpen = isOpen;
        }
    }

    @Event(R.id.add_home)
    private void onClick(View view) {
        MethodUtils.onUMengEvent(_mActivity, "EVENT_380");

        // The album-add page opens only after the personal-file permission check passes; true is
        // passed to the check as its flag argument.
        if (CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
            PhotoAlbumInfoAddFragment.start(context,null);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_photoalbum_xtablayout;
    }
}
