/*
 * Titled container for the cloud-disk backup screen. Its own fragment setup runs first, then
 * BitDiskBakContentFragment is loaded as the child page, and the title string comes from
 * R.string.bitdisk_yp_bak.
 */
package com.cm.sjy.ui.bitdisk;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;
import com.cm.weixiangji.R;

public class BitDiskBakFragment extends BackFragment {
    @Override
    protected void initView() {
        setTitle(R.string.bitdisk_yp_bak);
    }

    public static BitDiskBakFragment newInstance() {
        BitDiskBakFragment fragment=new BitDiskBakFragment();
        Bundle args=new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initFragments(Bundle rootFragment) {
        super.initFragments(rootFragment);
        loadRootFragment(BitDiskBakContentFragment.newInstance());
    }
}
