/*
 * Shows two BindAccountFragment tabs, phone first and email second, inside a tabbed pager.
 * initView copies the "type" and "unionId" arguments into two bundles that differ only in
 * accountType: 1 for phone and 2 for email. The adapter's getItem builds each tab's fragment from
 * the bundle for its position.
 */
package com.cm.sjy.ui.newuser.wechatobind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.TabViewPagerFragment;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;

public class BindAccountTabFragment extends TabViewPagerFragment {

    @ViewInject(R.id.add_bt)
    ImageButton add_bt;

    /**
     * Filled in initView and read by BindTypeAdapter.getItem, so they must be set before the pager
     * creates its pages.
     */
    Bundle bundlePhone;
    Bundle bundleEmail;

    public static BindAccountTabFragment newInstance(String unionId, int type) {
        Bundle b = new Bundle();
        BindAccountTabFragment f = new BindAccountTabFragment();
        b.putInt("type", type);
        b.putString("unionId", unionId);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_tab_xtablayoutintoolbar;
    }

    @Override
    protected void initView() {
        int type = getArguments().getInt("type");
        String unionId = getArguments().getString("unionId");

        bundlePhone = new Bundle();
        bundlePhone.putInt("type", type);
        bundlePhone.putString("unionId", unionId);
        bundlePhone.putInt("accountType", 1);

        bundleEmail = new Bundle();
        bundleEmail.putInt("type", type);
        bundleEmail.putString("unionId", unionId);
        bundleEmail.putInt("accountType", 2);
        super.initView();

        // The add button from the shared tab layout is hidden because this page has no use for it.
        add_bt.setVisibility(View.GONE);
        // With a limit of 2 and only two pages, both tabs stay created while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected BindTypeAdapter initAdapter(FragmentManager supportFragmentManager) {
        // The title order, phone then email, must match getItem, where position 1 is email and
        // every other position is phone.
        return new BindTypeAdapter(supportFragmentManager, new String[]{getStr(R.string.xtab_title_phone), getStr(R.string.xtab_title_email)});
    }

    private class BindTypeAdapter extends FPAdapter {

        public BindTypeAdapter(FragmentManager fm, String[] titls) {
            super(fm, titls);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            // Any position other than 1, including 0, returns the phone tab.
            if (position == 1) {
                return BindAccountFragment.newInstance(bundleEmail);
            }
            return BindAccountFragment.newInstance(bundlePhone);
        }
    }
}
