/*
 * Builds a tabbed document screen. newInstance stores a ClassficationBean in the arguments.
 * initAdapter picks how many titles from the doc_type array become tabs, based on two device
 * checks. The inner adapter then builds one GetDateOfFileListFragment per tab from a cloned bean
 * whose mDocType follows the tab position. The same two checks also choose the scrolling or
 * non-scrolling layout in getContentView, so trimmed tab sets get the no-scroll layout. The
 * toolbar's left button shows a search icon and starts a search, and the options menu passes the
 * class bean to its close provider.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

public class DocFragment extends TabViewPagerFragment {

    /**
     * The null check runs before any fragment is created, so a missing bean fails here rather than
     * when a tab later clones it.
     */
    public static DocFragment newInstance(ClassficationBean classficationbean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationbean);
        args.putSerializable("getFileListFromClassType", classficationbean);
        DocFragment fragment = new DocFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.doc);

    }

    @Override
    protected FPAdapter initAdapter(FragmentManager fm) {
        // Extra titles are dropped from the end of the array. For example, with seven titles, an
        // older CM2/CM3 device shows the first six, a newer one shows all seven, and any other
        // device shows the first five. The tab mode is set to 1 only on the trimmed paths; the
        // full set keeps the layout's own mode.
        String[] docTypes = getStringArray(R.array.doc_type);
        String[] types;
        if (CMDeviceUtils.isCM2_CM3()) {
            if (!CMDeviceUtils.isNewDeviceVersion()) {
                types = new String[docTypes.length - 1];
                for (int i = 0; i < types.length; i++) {
                    types[i] = docTypes[i];
                }
                mTabLayout.setTabMode(1);
            } else {
                types = docTypes;
            }
        } else {
            types = new String[docTypes.length - 2];
            for (int i = 0; i < types.length; i++) {
                types[i] = docTypes[i];
            }
            mTabLayout.setTabMode(1);
        }
        return new DocVPAdapter(fm, types);
    }


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_datev3_close_more;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Seven matches the number of document types the adapter maps (positions 0 to 6), so every
        // tab page stays alive when the user swipes between them.
        mViewPager.setOffscreenPageLimit(7);
    }

    /**
     * The left toolbar button is drawn with the search icon from toolbarLeftIcon, so tapping it
     * searches instead of going back.
     */
    @Override
    protected void backListener(View v) {
        startSearch();
    }


    @Override
    protected int toolbarLeftIcon() {
        return R.drawable.toolbar_search;
    }

    @Override
    protected int getContentView() {
        if (CMDeviceUtils.isCM2_CM3() && CMDeviceUtils.isNewDeviceVersion()) {
            return R.layout.fragment_tab_view_pager_scroll;
        } else {
            return R.layout.fragment_tab_view_pager_no_scroll;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The provider receives the context and the current class bean, so its menu actions work
        // on the same classification as the tabs.
        MenuItem item = menu.findItem(R.id.item_more_close);
        MenuActionCloseProvider provider = (MenuActionCloseProvider) MenuItemCompat.getActionProvider(item);
        provider.setActivity(context);
        provider.setmClassficationbean(getClassBean());

        if (provider != null) {
            provider.setItemClickListener(actionId -> {

            });
        }
    }


    /**
     * Maps each tab position to a list fragment filtered by one document type.
     */
    private class DocVPAdapter extends FPAdapter {

        public DocVPAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Each tab clones the shared bean, so setting mDocType and isSomeDay on one tab never
            // changes the bean that other tabs or the menu provider read.
            ClassficationBean classficationBean = null;
            try {
                classficationBean = getClassBean().clone();
                switch (position) {
                    case 0:
                        classficationBean.mDocType = "全部";
                        break;
                    case 1:
                        classficationBean.mDocType = "DOC";
                        break;
                    case 2:
                        classficationBean.mDocType = "XLS";
                        break;
                    case 3:
                        classficationBean.mDocType = "PPT";
                        break;
                    case 4:
                        classficationBean.mDocType = "PDF";
                        break;
                    case 5:
                        classficationBean.mDocType = "压缩包";
                        break;
                    case 6:
                        classficationBean.mDocType = "电子书";
                        break;
                    // Positions past 6 reuse position 0's label. With the trimmed title arrays,
                    // the last types are simply never requested.
                    default:
                        classficationBean.mDocType = "全部";
                        break;
                }
                classficationBean.isSomeDay = true;

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.toString());
                classficationBean = getClassBean();
            }
            // The second argument is null and the third is false for every tab.
            return GetDateOfFileListFragment.newInstance(classficationBean, null, false);
        }

    }

}
