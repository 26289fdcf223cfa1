/*
 * A popup menu with three items. A tap on an item is reported to an ItemClick callback as position
 * 0, 1 or 2, and then the popup is dismissed. show places the popup at a fixed x near the right
 * edge of the screen, just below the anchor view. The popup fades in and out through alpha
 * animations.
 */
package com.cm.sjy.ui.home.v3;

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

public class DeviceListMenu extends BasePopupWindow {

    public interface ItemClick {
        void onClick(int pos);
    }

    ItemClick itemClick;

    public DeviceListMenu(Context context, ItemClick itemClick) {
        super(context);
        // Uses a transparent background and does not align it to the popup.
        setAlignBackground(false);
        setBackground(R.color.transparent);
        this.itemClick = itemClick;
    }

    @Override
    public View onCreateContentView() {
        View createPopupById = createPopupById(R.layout.view_device_list_menu);
        // Injection binds the @Event handler below to the three items in the inflated layout.
        x.view().inject(this, createPopupById);
        return createPopupById;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toShow();
    }


    public void show(View view) {
        int[] src = new int[2];
        view.getLocationOnScreen(src);

        // 弹窗靠右对齐，显示在锚点视图下方
        int popupX = WorkApp.mScreenWidth-MethodUtils.getDimensionPixelSize(R.dimen.dp140)
                - MethodUtils.getDimensionPixelSize(R.dimen.dp10);
        // The top edge is the anchor's screen y plus its height plus dp4, which leaves a small gap
        // under the anchor.
        showPopupWindow(popupX, src[1] + view.getHeight() + MethodUtils.getDimensionPixelSize(R.dimen.dp4));


    }

    @Event({R.id.item1, R.id.item2, R.id.item3})
    private void onClick(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        // With a null callback the tap is not reported, but the popup is still dismissed.
        if (itemClick != null) {
            if (view.getId() == R.id.item1) {
                itemClick.onClick(0);
            }
            if (view.getId() == R.id.item2) {
                itemClick.onClick(1);
            }
            if (view.getId() == R.id.item3) {
                itemClick.onClick(2);
            }

        }
        dismiss();
    }

}
