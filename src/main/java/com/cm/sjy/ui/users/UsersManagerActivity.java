/*
 * Host screen for user management: it uses the shared base activity layout and loads the v3
 * users-manager fragment as its root fragment.
 */
package com.cm.sjy.ui.users;

import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.users.v3.V3UsersManagerFragment;
import com.cm.weixiangji.R;

public class UsersManagerActivity extends V3AppActivity {

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        loadRootFragment(V3UsersManagerFragment.newInstance());
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }
}
