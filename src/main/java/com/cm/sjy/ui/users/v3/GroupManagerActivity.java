/*
 * Shows V3GroupInfoFragment for a Group passed in the launch intent. startActivity launches it for
 * a result with the caller's request code. initFragments reads the "group" extra back and loads
 * the fragment as root, and initView does nothing.
 */
package com.cm.sjy.ui.users.v3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.protocol.Group;
import com.cm.weixiangji.R;

public class GroupManagerActivity extends V3AppActivity {

    V3GroupInfoFragment fragment;

    public static void startActivity(Activity activtiy, Group group, int requestCode) {
        Intent intent = new Intent(activtiy, GroupManagerActivity.class);
        intent.putExtra("group", group);
        activtiy.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        Group group = (Group) getIntent().getSerializableExtra("group");
        fragment = V3GroupInfoFragment.newInstance(group);
        loadRootFragment(fragment);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base_new;
    }

    @Override
    protected void initView() {

    }
}
