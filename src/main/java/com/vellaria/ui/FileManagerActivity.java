/*
 * Hosts the file manager screen and can be launched in three ways: plain, with a safety-box flag
 * and a ClassficationBean, or in OTG mode. Each launcher stores its flags as Intent extras.
 * initFragments reads the flags back and passes them, together with the base class's
 * getClassBean(), to a new FileManagerFragment loaded as the root fragment.
 */
package com.vellaria.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.bean.ClassficationBean;

public class FileManagerActivity extends BaseSupportActivity {

    //File文件管理
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * The bean goes under the same extra key that the fragments use for their own arguments.
     */
    public static void startActivity(Context context, boolean isSafetyBox, ClassficationBean classficationBean) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra("IS_SAFETY_BOX", isSafetyBox);
        intent.putExtra("getFileListFromClassType", classficationBean);
        context.startActivity(intent);
    }

    //OTG
    public static void otgStartActivity(Context context) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra("isOtg", true);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        Intent intent = getIntent();
        // A null intent or a missing extra leaves each flag false, so the plain launcher opens a
        // screen that is neither OTG nor safety box.
        boolean isSafetyBox = false;
        if (intent != null && intent.hasExtra("IS_SAFETY_BOX")) {
            isSafetyBox = intent.getBooleanExtra("IS_SAFETY_BOX", false);
        }
        boolean isOtg = false;
        if (intent != null && intent.hasExtra("isOtg")) {
            isOtg = intent.getBooleanExtra("isOtg", false);
        }
        loadRootFragment(FileManagerFragment.newInstance(isOtg, isSafetyBox, getClassBean()));
    }

    @Override
    protected void initView() {

    }
}
