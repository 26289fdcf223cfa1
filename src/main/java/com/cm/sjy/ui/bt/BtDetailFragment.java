/*
 * Titled container that passes its own arguments unchanged to BtDetailContentFragment, its root
 * fragment, so the "DATA" BtTaskBean from BtDetailActivity reaches the list.
 */
package com.cm.sjy.ui.bt;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;
import com.cm.weixiangji.R;

public class BtDetailFragment extends BackFragment {

    public static BtDetailFragment newInstance(Bundle bundle) {
        BtDetailFragment fragment = new BtDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.bt_task_detail);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(BtDetailContentFragment.newInstance(getArguments()));
    }
}
