/*
 * Hosts a fragment-based screen whose root is the main "more" page unless the launching intent's
 * "pageTag" extra names the device-info fragment, in which case that fragment is loaded. The two
 * static launchers build these intents, and initFragments reads the tag back to pick the root. The
 * activity also takes a sticky logout event on the main thread, clears it, and passes it to
 * LogoutPresenter.
 */
package com.cm.sjy.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.data.source.local.logout.LogoutPresenter;
import com.cm.sjy.event.LogOutEvent;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreActivity extends V3AppActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MoreActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stores the device-info fragment's class name under "pageTag", the same key and value
     * initFragments compares against.
     */
    public static void startActivityDeviceInfo(Context context) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtra("pageTag", MoreDeviceInfoMainFragment.class.getName());
        context.startActivity(intent);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_base_new;
    }


    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // A missing or empty tag loads the main page; a non-empty tag that matches no known
        // fragment loads no root fragment at all.
        String pageTag = getIntent().getStringExtra("pageTag");
        if (StringUtils.isEmptyOrNull(pageTag)) {
            loadRootFragment(MoreMainFragment.newInstance(true));
        } else {
            if (pageTag.equals(MoreDeviceInfoMainFragment.class.getName())) {
                loadRootFragment(MoreDeviceInfoMainFragment.newInstance());
            }
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLogout(LogOutEvent event) {
        // The sticky event is removed before handling, so subscribers that register later do not
        // receive the same logout again.
        EventBus.getDefault().removeStickyEvent(LogOutEvent.class);
        new LogoutPresenter().logOutEvent(this, event);
    }

    @Override
    protected void initView() {}
}
