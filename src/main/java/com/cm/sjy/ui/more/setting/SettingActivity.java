/*
 * Host activity that loads one root fragment chosen by the "PAGE_FRAGMENT" int extra: 0 for backup
 * settings, 1 for general settings, 2 for backup directory selection. The static startActivity
 * helper builds the intent with that extra.
 */
package com.cm.sjy.ui.more.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.more.selectbackdir.SelectBakDirFragment;

public class SettingActivity extends V3AppActivity {

    public static final int PAGE_BACKUP_SET = 0;
    public static final int PAGE_BASE_SET = 1;
    public static final int PAGE_BASE_BACKUP_DKR = 2;

    public static void startActivity(Context context, int page) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("PAGE_FRAGMENT", page);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // -1 is the default when the extra is missing. That value, or any value outside 0 to 2,
        // loads no fragment.
        int specificPage = getIntent().getIntExtra("PAGE_FRAGMENT", -1);
        if (specificPage == PAGE_BACKUP_SET) {
            loadRootFragment(BackUpSetFragment.newInstance());
        } else if (specificPage == PAGE_BASE_SET) {
            loadRootFragment(SettingContentFragment.newInstance());

        } else if (specificPage == PAGE_BASE_BACKUP_DKR) {
            loadRootFragment(SelectBakDirFragment.newInstance());
        }
    }


}
