/*
 * Opens a screen holding one root fragment chosen from the launch intent: an int "pageTag" extra
 * selects the tabbed main fragment at that position, otherwise the serialized item under "DATA"
 * opens its detail fragment.
 */
package com.cm.sjy.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.weixiangji.R;

public class DynamicActivity extends V3AppActivity {

    public static void startActivity(Context context, int position) {
        Intent intent = new Intent(context, DynamicActivity.class);
        intent.putExtra("pageTag", position);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, DynamicOneTabItem dynamicOneTabItem) {
        Intent intent = new Intent(context, DynamicActivity.class);
        intent.putExtra("DATA", dynamicOneTabItem);
        context.startActivity(intent);
    }

    @Override
    protected void initFragments(Bundle savedInstanceState) {
        super.initFragments(savedInstanceState);
        // -1 is the default when the extra is absent, so a start with a DynamicOneTabItem lands in
        // the detail branch; a position of -1 is treated the same way.
        int pageTag = getIntent().getIntExtra("pageTag", -1);
        if (pageTag == -1) {
            DynamicOneTabItem dynamicOneTabItem = (DynamicOneTabItem) getIntent().getSerializableExtra("DATA");
            loadRootFragment(DynamicInfoDetailFragment.newInstance(dynamicOneTabItem));
        } else {
            loadRootFragment(DynamicMainTabFragment.newInstance(pageTag));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }
}
