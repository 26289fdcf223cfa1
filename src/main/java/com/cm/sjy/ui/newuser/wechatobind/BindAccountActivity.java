/*
 * Hosts BindAccountTabFragment and hands it the unionId and type extras from startActivity; type
 * defaults to 1 when the extra is missing.
 */
package com.cm.sjy.ui.newuser.wechatobind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;

/**
 * @Description 绑定手机或邮箱页面
 **/
public class BindAccountActivity extends V3AppActivity {

    /**
     * The unionId names the account being bound; type selects the bind flow used by
     * BindAccountFragment.
     */
    public static void startActivity(Context mContext, String unionId, int type) {
        Intent intent = new Intent(mContext, BindAccountActivity.class);
        intent.putExtra("unionId", unionId);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        loadRootFragment(BindAccountTabFragment.newInstance(getIntent().getStringExtra("unionId"),getIntent().getIntExtra("type", 1)));
    }
}
