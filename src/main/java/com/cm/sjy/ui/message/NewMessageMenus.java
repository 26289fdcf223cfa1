/*
 * Shows a bubble-shaped popup menu with three items below an anchor view. Each item is reported to
 * ItemClick as index 0, 1 or 2, and then the popup closes. The views and the click handler are
 * bound by xUtils injection on the layout inflated in onCreateContentView, and show relies on the
 * bubbleView field that this injection sets.
 */
package com.cm.sjy.ui.message;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.BubbleRelativeLayout;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

/**
 * 常规 弹出菜单
 */

public class NewMessageMenus extends BasePopupWindow {

    ItemClick itemClick;

    @ViewInject(R.id.brlBackground)
    BubbleRelativeLayout bubbleView;

    public NewMessageMenus(Context context, ItemClick itemClick) {
        super(context);

        setAlignBackground(false);
        setBackground(R.color.transparent);
        this.itemClick = itemClick;
    }

    @Override
    public View onCreateContentView() {
        View inflate = createPopupById(R.layout.menu_new_message);
        // Binds the @ViewInject field and the @Event handler to this layout. Without it bubbleView
        // stays null and item clicks never reach onClick.
        x.view().inject(this, inflate);
        return inflate;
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
        int[] positions = new int[2];
        // getLocationOnScreen fills the array as [x, y]; only y is used below.
        v.getLocationOnScreen(positions);

        BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP; //气泡箭头朝上
        bubbleView.setBubbleParams(orientation, MethodUtils.getDimensionPixelSize(R.dimen.dp130)); //setting params
        // The y offset is the anchor's top plus two thirds of its height, using integer division
        // first. For a height of 100 that is 100 / 3 * 2 = 66, and for 90 it is 60. The x argument
        // is the anchor's width.
        showPopupWindow(v.getWidth(),  positions[1] + v.getHeight() / 3 * 2);
    }

    // 菜单项点击
    @Event({R.id.item1,R.id.item2,R.id.item3})
    private void onClick(View view) {
        // A fast repeat click on the same item is dropped, and the popup stays open.
        if (ViewClickUtil.isFastDoubleClick(view.getId()))
            return;
        if (itemClick != null) {
            if (view.getId() == R.id.item1)
                itemClick.onClick(0);
            if (view.getId() == R.id.item2)
                itemClick.onClick(1);
            if (view.getId() == R.id.item3)
                itemClick.onClick(2);
        }
        // The popup is dismissed even when no callback was supplied.
        dismiss();
    }


    /**
     * Receives the item's position: item1 gives 0, item2 gives 1 and item3 gives 2.
     */
    public interface ItemClick {
        void onClick(int index);
    }
}
