/*
 * Wraps the SMART content in a page with a back action: newInstance stores the path under
 * "internalPath", initView sets the SMART info title, and initFragments loads
 * SmartInfoContentFragment as root with this fragment's own arguments.
 */
package com.cm.sjy.ui.device.manager.smart;

import android.os.Bundle;

import com.cm.sjy.base.BackFragment;
import com.cm.weixiangji.R;

public class SmartInfoFragment extends BackFragment {
    public static SmartInfoFragment newInstance(String internalPath) {
        SmartInfoFragment fragment = new SmartInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("internalPath", internalPath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        setTitle(R.string.smart_info_title);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // The same Bundle is passed down, so the child reads "internalPath" under the same key.
        loadRootFragment(SmartInfoContentFragment.newInstance(getArguments()));
    }
}
