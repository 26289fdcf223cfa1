/*
 * Hosts the duplicate-file result screen. Both starters put the repeat type under "type", and one
 * also adds a completion response under "DATA". When the screen starts, type 100 loads the no-file
 * fragment; any other type loads RepeatFileProcessFragment with all extras. Repeat state events
 * are forwarded to that fragment.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.event.RepeatStateEvent;
import com.cm.sjy.protocol.request.v3.RepeatFileCompleteResp;

public class RepeatFileProcessActivity extends BaseSupportActivity {

    @Override
    protected void initView() {

    }


    public static void startActivity(Context context, int repeatType) {
        Intent intent = new Intent(context, RepeatFileProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", repeatType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int repeatType, RepeatFileCompleteResp resp) {
        Intent intent = new Intent(context, RepeatFileProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", repeatType);
        bundle.putSerializable("DATA", resp);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    RepeatFileProcessFragment mRepeatFileProcessFragment;

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);

        // Both starters always put extras, so getExtras is not null when opened through them; a
        // missing type reads as 0.
        if (getIntent().getExtras().getInt("type", 0) == 100) {
            loadRootFragment(RepeatFileProcessNoFileFM.newInstance());
        } else {
            mRepeatFileProcessFragment = RepeatFileProcessFragment.newInstance(getIntent().getExtras());
            loadRootFragment(mRepeatFileProcessFragment);
        }

    }

    @Override
    protected boolean customDealRepeatState(RepeatStateEvent event) {
        // Stays null when the no-file fragment was loaded; events are then dropped but still
        // reported as handled.
        if (mRepeatFileProcessFragment != null) {
            mRepeatFileProcessFragment.dealRepeatState(event);
        }
        return true;
    }
}
