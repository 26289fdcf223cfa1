/*
 * Activity that lets the user pick folders on a disk for a duplicate scan. It is launched for a
 * result with request code SELECT_DISK_TO, and it loads RepeatFileSelectDirFragment with the disk
 * serial, disk name and selection type from its intent extras.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;

public class RepeatFileSelectDirActivity extends BaseSupportActivity {
    /**
     * Request code passed to startActivityForResult; callers match it in onActivityResult. It is a
     * static field that is not final.
     */
    public static int SELECT_DISK_TO = 50001;
    public static void startActivity(Activity activity, String diskSerial, String diskName, int selectType) {
        Intent _Intent = new Intent(activity, RepeatFileSelectDirActivity.class);
        _Intent.putExtra("diskSerial", diskSerial);
        _Intent.putExtra("diskName", diskName);
        _Intent.putExtra("selectType", selectType);
        activity.startActivityForResult(_Intent, SELECT_DISK_TO);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        // mBundle comes from the base activity and holds the intent extras. Without a "selectType"
        // extra, the fragment gets REPEAT_DISK.
        loadRootFragment(RepeatFileSelectDirFragment.newInstance(mBundle.getString("diskSerial"), mBundle.getString("diskName"), mBundle.getInt("selectType", RepeatFileProcessContentFragment.REPEAT_DISK)));
    }
}
