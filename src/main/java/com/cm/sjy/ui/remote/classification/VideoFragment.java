/*
 * Shows one classification's files as tabbed pages. The bean given to newInstance goes into the
 * arguments, supplies the centered title, and is cloned per tab with its condition set to the tab
 * index. The bean's isSomeDay flag and the device version pick each tab's page fragment. The
 * menu's action provider also receives the bean, and its sort-type entry makes the pager rebuild
 * its pages.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.provider.MenuActionCloseProvider;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.weixiangji.R;

import java.util.Objects;

public class VideoFragment extends TabViewPagerFragment {

    /**
     * Rejects a null bean up front, since the title and every page read it later; it is kept in
     * the arguments as a Serializable.
     */
    public static VideoFragment newInstance(ClassficationBean classficationBean) {
        Bundle bundle = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        bundle.putSerializable("getFileListFromClassType", classficationBean);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(Objects.requireNonNull(getClassBean()).getClassficationName());
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_datev3_close_more;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The provider is wired on each menu preparation with the activity and current bean.
        MenuItem favItem = menu.findItem(R.id.item_more_close);
        MenuActionCloseProvider myActionProvider = (MenuActionCloseProvider) MenuItemCompat.getActionProvider(favItem);
        myActionProvider.setActivity(context);
        myActionProvider.setmClassficationbean(getClassBean());
        if (myActionProvider != null) {
            myActionProvider.setItemClickListener(item -> {
                switch (item.getId()) {
                    // Provider items are identified by string resource ids; any entry other than
                    // sort type is ignored here.
                    case R.string.menu_sort_type:
                        //排序后刷新
                        mPagerAdapter.notifyDataSetChanged();
                        break;
                }
            });
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Keeps up to 4 pages on each side of the current tab alive, so switching video-type tabs
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected FPAdapter initAdapter(FragmentManager fragmentManager) {
        // One tab per entry in the video_type string array, passed as the titles.
        return new VideoVPAdapter(fragmentManager, getStringArray(R.array.video_type));
    }

    private class VideoVPAdapter extends FPAdapter {
        public VideoVPAdapter(FragmentManager fragmentManager, String[] mTitles) {
            super(fragmentManager, mTitles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Each tab gets its own copy, so setting condition leaves the shared bean unchanged;
            // for example, tab 2 gets a clone with condition 2. If cloning throws, the shared bean
            // is used as is, without this tab's condition.
            ClassficationBean sortClassBean;
            try {
                sortClassBean = getClassBean().clone();
                sortClassBean.condition = position;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
                //使用原classbean
                sortClassBean = getClassBean();
            }

            // isSomeDay wins over the device-version check.
            if (sortClassBean.isSomeDay) {
                    /*返回当天的数据*/
                return GetDateOfFileListFragment.newInstance((sortClassBean), null, false);
            } else if (CMDeviceUtils.isNewDeviceVersion()) {
                return GetFileFromClassForDateV3Fragment.newInstance((sortClassBean));
            } else {
                return GetFileFromClassForDateFragment.newInstance((sortClassBean));
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_videoview_pager_scroll;
    }

    @Override
    protected int toolbarLeftIcon() {
        return R.drawable.toolbar_search;
    }

    @Override
    protected void backListener(View v) {
        // The left toolbar button, shown with a search icon, starts a search instead of going
        // back.
        startSearch();
    }
}
