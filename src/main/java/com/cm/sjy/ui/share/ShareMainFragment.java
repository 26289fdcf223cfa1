/*
 * Hosts a tabbed pager of share pages: a personal file tab, plus a group file tab only when the
 * device has the group file function or isCMP is true. The selected tab drives the toolbar, hiding
 * search on index 1 and showing add only away from index 0 when personal file permission holds. On
 * two-tab devices the selected index is saved per access id on each page change and restored after
 * lazy init. onPrepareOptionsMenu stores the menu in a field that the page listener later reads.
 * clickThisPageToRefresh marks every created child page to reload over HTTP.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.x;

public class ShareMainFragment extends TabViewPagerFragment {

    public static ShareMainFragment newInstance() {
        Bundle args = new Bundle();
        ShareMainFragment fragment = new ShareMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean usedImmersionBar() {
        return MainFragment.initImmersionBar(this, R.id.top_view_share_main, true);
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        clearNavigationIcon();
    }

    @Override
    protected void initView() {
        super.initView();
        // With at most two tabs, a limit of 2 keeps both pages alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(2);//优化切换，保留最大化缓存
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads the menu captured in onPrepareOptionsMenu; index 1 is the group tab, so
                // search shows only on the user tab.
                setMenuItemVisible(menu, R.id.search, position != 1);
                setMenuItemVisible(menu, wspeer.R.id.add, position != 0 && CMDeviceUtils.checkCanUsedPersonalFilePermission(false));
                // The index is saved only when the group tab exists, so a one-tab layout never
                // overwrites the value stored on a two-tab layout.
                if (CMDeviceUtils.hasGroupFileFunction() || CMDeviceUtils.isCMP()) {
                    setLastDiplayIndex(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The saved tab is restored 10 ms after lazy init, and only when the adapter was built
        // with two titles, so setCurrentItem never targets a page that does not exist.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CMDeviceUtils.hasGroupFileFunction() || CMDeviceUtils.isCMP()) {
                    mViewPager.setCurrentItem(lastDisplayIndex());
                }
            }
        },10);
    }

    @Override
    protected TransfersAdapter initAdapter(FragmentManager fm) {
        // The number of titles sets the page count; the same condition in initView and
        // onLazyInitView must stay in step with this one.
        if (CMDeviceUtils.hasGroupFileFunction() || CMDeviceUtils.isCMP()) {
            return new TransfersAdapter(fm, new String[]{getStr(R.string.share_main_userfile), getStr(R.string.share_main_groupfile)});
        } else {
            return new TransfersAdapter(fm, new String[]{getStr(R.string.share_main_userfile)});
        }
    }

    /**
     * Created lazily on the first menu preparation and reused after that.
     */
    HomePointLogic mHomePointLogic = null;
    /**
     * Set in onPrepareOptionsMenu and read by the page change listener.
     */
    Menu menu = null;

    @Override
    protected int getContentView() {
        return R.layout.fragment_share_main;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_share_fragment;
    }

    private class TransfersAdapter extends FPAdapter {

        public TransfersAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Position 0 is the user page; any other position falls through to the group page.
            switch (position) {
                case 0:
                    return ShareMainUserFragment.newInstance(new ClassficationBean(Constants.CFileType.PUBLIC_FILE_FULL, R.drawable.public_file, MethodUtils.getString(R.string.string_public)));
                default:
                    return ShareMainGroupFragment.newInstance(new ClassficationBean(9, R.drawable.public_file,  MethodUtils.getString(R.string.share_main_groupfile)));
            }
        }

    }

    /**
     * Only sets the refresh type to HTTP on pages the adapter already holds; positions with no
     * fragment yet are skipped. No reload starts here.
     */
    public void clickThisPageToRefresh() {
        if (mPagerAdapter != null) {
            BaseSupportFragment fragment;
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                fragment = mPagerAdapter.getByPosition(i);
                if (fragment != null) {
                    if (fragment instanceof ShareMainUserFragment) {
                        ((ShareMainUserFragment) fragment).setmRefreshType(RefreshType.HTTP);
                        continue;
                    }
                    if (fragment instanceof ShareMainGroupFragment) {
                        ((ShareMainGroupFragment) fragment).setmRefreshType(RefreshType.HTTP);
                        continue;
                    }
                }
            }
        }

    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
        if (mHomePointLogic == null) mHomePointLogic = new HomePointLogic(this);
        if (mHomePointLogic != null) {
            // The transfer item's custom view forwards its clicks back into onOptionsItemSelected,
            // so they go through the same double-click guard as the other items.
            final MenuItem item = menu.findItem(R.id.item_tran);
            mHomePointLogic.setTranfersItemBlack(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();
        }

        // Repeats the visibility rules from onPageSelected so a re-prepared menu matches the
        // current tab.
        if (mViewPager != null) {
            setMenuItemVisible(menu, R.id.search, mViewPager.getCurrentItem() != 1);
            setMenuItemVisible(menu, wspeer.R.id.add, mViewPager.getCurrentItem() != 0 && CMDeviceUtils.checkCanUsedPersonalFilePermission(false));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fast repeated taps on the same item id are consumed and do nothing.
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {
            return true;
        }
        if (item.getItemId() == R.id.search) {
            startShareSearch();
            return true;
        }
        if (item.getItemId() == wspeer.R.id.add) {
            // Passing true, unlike the false used for visibility checks, asks the permission check
            // to react when it fails.
            if (CMDeviceUtils.checkCanUsedPersonalFilePermission(true)) {
                createGroupFile(context);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void createGroupFile(SupportActivity context) {
        // The help flow opens directly with the group create view when isShowGroupTipsOnce is
        // true; otherwise the activity starts on the group help page.
        if (ShareMainHelpFragment.isShowGroupTipsOnce()) {
            ShareMainHelpFragment.showGroupCreate(context, false);
        } else {
            ShareMainActivity.startActivityToHelp(context, ShareMainActivity.HELP_GROUP);
        }
    }

    @Override
    protected void backListener(View rootView) {

    }

    private static final String LASTDISPLAYINDEX = "ShareMainFragment_lastDisplay";

    public static int lastDisplayIndex() {
        // Clamped to the valid tab range: a stored 1 returns 1, while a stored 2 or -1 returns 0.
        int r = WorkApp.getShare().getIntWithAccessId(LASTDISPLAYINDEX, 0);
        if(r >= 0 && r <= 1){
            return r;
        }else{
            return 0;
        }
    }

    public static void setLastDiplayIndex(int index) {//记录上次的index
        WorkApp.getShare().putWithAccessId(LASTDISPLAYINDEX, index);
    }

}
