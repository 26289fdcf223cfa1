/*
 * Hosts several sharing screens; an int "status" extra chooses which root fragment loads. The two
 * static starters build the intent. parseBundle reads the status and finishes when it is missing,
 * and initFragments loads the matching fragment with any "DATA" payload.
 */
package com.cm.sjy.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.utils.Constants;

import java.io.Serializable;

/**
 * 共享相关页面容器,根据 status 加载帮助页、圈成员页或圈文件列表页
 */

public class ShareMainActivity extends V3AppActivity {

    public static final int HELP_USER = 0;
    public static final int HELP_GROUP = 1;

    public static final int GROUP_MEMBER = 2;

    public static final int GROUP_FILE_List = 3;
    public static final int GROUP_FILE_List_SEARCH_DIR_IN = 4;


    /**
     * -1 means no status was given; parseBundle finishes the activity in that case.
     */
    int status = -1;

    /**
     * Only the first serializable is forwarded, under "DATA"; extra arguments are ignored and none
     * means no payload.
     */
    public static void startActivityToHelp(Context context, int help_index, Serializable... serializable) {
        Intent intent = new Intent(context, ShareMainActivity.class);

        intent.putExtra("status", help_index);

        if(serializable.length!=0) {
            intent.putExtra("DATA", serializable[0]);
        }

        context.startActivity(intent);
    }

    public static void startActivityToHelp(Context context, int help_index,Bundle bundle) {
        Intent intent = new Intent(context, ShareMainActivity.class);
        // The status is written into the caller's bundle itself before it is attached as extras.
        bundle.putInt("status",help_index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        status = getIntent().getIntExtra("status", -1);
        if (status == -1) {
            finish();
        }
    }


    @Override
    protected void initFragments(Bundle bundle) {
        //0.帮助页面 「♢_♢」
        if (status == HELP_GROUP || status == HELP_USER) {
            loadRootFragment(ShareMainHelpFragment.newInstance(status));
        }
        if (status == GROUP_MEMBER) {
            Serializable serializable = getIntent().getSerializableExtra("DATA");
            loadRootFragment(PubGroupMemberFm.newInstance(serializable));
        }
        if (status == GROUP_FILE_List) {
            Serializable serializable = getIntent().getSerializableExtra("DATA");
            ClassficationBean classficationBean = new ClassficationBean();
            classficationBean.isGroupFile = true;
            // Group file lists always use classification type GROUP_FILE with isGroupFile set. The group
            // model is passed along separately.
            classficationBean.setClassficationType(Constants.CFileType.GROUP_FILE);
            loadRootFragment(PubGroupFileListFm.newInstance(classficationBean, serializable));
        }
        if (status == GROUP_FILE_List_SEARCH_DIR_IN) {
            // The search variant forwards the intent extras whole, status included, instead of
            // building a classification bean here.
            Bundle extras = getIntent().getExtras();
            loadRootFragment(PubGroupFileListFm.newInstance(extras));
        }
    }

}
