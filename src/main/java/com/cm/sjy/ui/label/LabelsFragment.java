/*
 * Container screen titled with the tag string that hosts LabelsContentFragment as its root and
 * adds a search menu item. The search action starts a label search using the bean received in the
 * arguments.
 */
package com.cm.sjy.ui.label;

import android.os.Bundle;
import android.view.MenuItem;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.utils.CheckUtils;
import com.cm.weixiangji.R;

public class LabelsFragment extends BackFragment {
    private ClassficationBean mBean;

    public static LabelsFragment newInstance(ClassficationBean bean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        LabelsFragment fragment = new LabelsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(getStr(R.string.tag));
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The bean is kept so onOptionsItemSelected can use it; search therefore depends on
        // initFragments having already run.
        mBean = getClassBean();
        // The same bean is passed on, so the child list starts in whatever list or search mode the
        // bean describes.
        loadRootFragment(LabelsContentFragment.newInstance(getClassBean()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here; every other item goes to the base class.
        if (item.getItemId() == R.id.search) {
            SearchBean searchBean = new SearchBean();
            searchBean.findFileType = 5;
            startSearch(mBean, searchBean);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_labels_fragment;
    }
}
