/*
 * Two-item popup menu that fades in and out and reports which item was tapped. The caller passes
 * an ItemClick and calls show with an anchor view; the popup is placed near the right edge of the
 * screen just below that view and closes itself after a tap.
 */
package com.cm.sjy.ui.share.logic;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class PubGroupFileListMenu extends BasePopupWindow {

    ItemClick itemClick;

    public PubGroupFileListMenu(Context context, ItemClick itemClick) {
        super(context);
        setAlignBackground(false);
        setBackground(R.color.transparent);
        this.itemClick = itemClick;
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.view_group_file_list_menu);
        // Injection binds the @Event handler to the item ids inside the inflated popup view.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }

    public void show(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        // x is screen width minus dp140 and dp10; y is the anchor's screen bottom plus dp4, e.g.
        // top 200 px, height 48 px and dp4 of 8 px give y = 256.
        showPopupWindow(WorkApp.mScreenWidth - MethodUtils.getDimensionPixelSize(R.dimen.dp140) - MethodUtils.getDimensionPixelSize(R.dimen.dp10),
                xy[1] + v.getHeight() + MethodUtils.getDimensionPixelSize(R.dimen.dp4));
    }

    @Event({R.id.item1, R.id.item2})
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        // item1 reports 0 and item2 reports 1; the menu dismisses after any tap that passes the
        // double-click check, even with no listener set.
        if (itemClick != null) {
            if (v.getId() == R.id.item1) {
                this.itemClick.onClick(0);
            }
            if (v.getId() == R.id.item2) {
                this.itemClick.onClick(1);
            }
        }
        dismiss();
    }

    public interface ItemClick {
        void onClick(int position);
    }

}
