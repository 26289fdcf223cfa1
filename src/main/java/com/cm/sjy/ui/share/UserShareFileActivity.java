/*
 * Hosts one of two root fragments. Launched through startActivityShareUser with isToShareUserList
 * set, it shows UsersShareCountFragment with a freshly built public bean. Otherwise it reads a
 * bean and a Member from the extras and shows UserShareFileContentFragment for them. initFragments
 * relies on the fields that parseBundle fills.
 */
package com.cm.sjy.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

public class UserShareFileActivity extends V3AppActivity {
    private ClassficationBean mBean;
    private Member mMember;
    private boolean isToShareUserList = false;


    public static void startActivityShareUser(Context context) {
        Intent intent = new Intent(context, UserShareFileActivity.class);
        intent.putExtra("isToShareUserList", true);
        context.startActivity(intent);
    }

    @Override
    protected void parseBundle(Bundle extras) {
        super.parseBundle(extras);
        // Missing extra defaults to false, which selects the single-user mode.
        isToShareUserList=getIntent().getBooleanExtra("isToShareUserList",false);
        if (!isToShareUserList) {
            // In this mode the caller must supply both "getFileListFromClassType" and "DATA",
            // because initFragments dereferences mBean without a null check.
            this.mBean = (ClassficationBean) extras.getSerializable("getFileListFromClassType");
            this.mMember = (Member) extras.getSerializable("DATA");
        }
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        if (isToShareUserList) {
            ClassficationBean bean = new ClassficationBean(Constants.CFileType.PUBLIC_FILE_FULL,
                    R.drawable.public_file, MethodUtils.getString(R.string.string_public));
            bean.formSharePage = true;
            loadRootFragment(UsersShareCountFragment.newInstance(bean));
        } else {
            // The incoming bean is marked as coming from the share page before it is passed on
            // with the Member.
            this.mBean.formSharePage = true;
            loadRootFragment(UserShareFileContentFragment.newInstance(this.mBean,this.mMember));
        }

    }
}
