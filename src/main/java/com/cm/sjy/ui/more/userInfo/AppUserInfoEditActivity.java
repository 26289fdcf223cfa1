/*
 * Hosts a single account-edit screen picked by the integer "type" extra that startActivity puts in
 * the intent. initFragments reads that type and loads the matching registration or password
 * fragment into contentFrame.
 */
package com.cm.sjy.ui.more.userInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.ui.newuser.password.PwdFragment;
import com.cm.sjy.ui.newuser.register.RegisterFragment;
import com.cm.weixiangji.R;

public class AppUserInfoEditActivity extends BaseSupportActivity {

    /**
     * Values for the "type" extra; each one selects one branch in initFragments.
     */
    public static final int BIND_PHONE=2;
    public static final int OLD_USER_BIND_PHONE=6;

    public static final int CHANGE_PWD=3;
    public static final int BIND_EMAIL=4;
    public static final int CHANGE_PWD_BY_EMAIL=5;
    public static final int CHANGE_NAME=1;
    public static final int OLD_USER_BIND_EMAIL=7;
    int type;
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, AppUserInfoEditActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // A missing extra defaults to CHANGE_NAME, and that branch loads no fragment.
        type = getIntent().getIntExtra("type", CHANGE_NAME);
        if (type==CHANGE_NAME) {
        }else if(type==BIND_PHONE){
            // The bind branches all pass the current unionid. Email variants add 2, and the
            // old-user variants add 1 or 2 and then true.
            loadRootFragment(R.id.contentFrame, RegisterFragment.newInstance(WorkApp.getUserMe().getUnionid(),true));
        }else if(type==CHANGE_PWD){
            loadRootFragment(R.id.contentFrame, PwdFragment.newInstance(true));
        }else if(type==BIND_EMAIL){
            loadRootFragment(R.id.contentFrame, RegisterFragment.newInstance(WorkApp.getUserMe().getUnionid(),true,2));
        }else if(type==CHANGE_PWD_BY_EMAIL){
            loadRootFragment(R.id.contentFrame, PwdFragment.newInstance(true,2));
        }else if(type==OLD_USER_BIND_PHONE){
            loadRootFragment(R.id.contentFrame, RegisterFragment.newInstance(WorkApp.getUserMe().getUnionid(),true,1,true));
        }else if(type==OLD_USER_BIND_EMAIL){
            loadRootFragment(R.id.contentFrame, RegisterFragment.newInstance(WorkApp.getUserMe().getUnionid(),true,2,true));
        }
    }
}
