/*
 * Full-screen activity for an ongoing projection: the static starter puts the url, title and total
 * time into extras, which are handed unchanged to ProjectioningFragment, and setup colours the
 * status bar.
 */
package com.cm.sjy.ui.projection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.weixiangji.R;
import com.jaeger.library.StatusBarUtil;

public class ProjectioningActivity extends V3AppActivity {

    /**
     * totalTime is stored as a long under "totalTime" next to the url and title strings. The
     * fragment receives these exact keys through the activity's extras.
     */
    public static void startActivity(Context context, String url, String title, long totalTime) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putLong("totalTime", totalTime);
        Intent intent = new Intent(context, ProjectioningActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.guide_title), 0);
        StatusBarUtil.setDarkMode(this);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        loadRootFragment(ProjectioningFragment.newInstance(getIntent().getExtras()));
    }
}
