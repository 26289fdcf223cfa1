/*
 * Activity shell whose only content is a LabelsFragment, built from the base activity's class bean
 * and loaded as the root fragment.
 */
package com.cm.sjy.ui.label;

import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class LabelActivity extends BaseSupportActivity {


    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(LabelsFragment.newInstance(this.getClassBean()));
    }
}
