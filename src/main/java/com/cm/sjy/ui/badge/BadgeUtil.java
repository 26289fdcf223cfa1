/*
 * Puts a red dot on a menu item by wrapping its icon in a BadgeDrawable. The existing wrapper is
 * reused, so repeated calls toggle the same drawable instead of nesting wrappers.
 */
package com.cm.sjy.ui.badge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class BadgeUtil {

    /**
     * 为某个item设置红点
     *
     * @param menu menu
     * @param show 是否显示
     */
    public static BadgeDrawable setBadgeVisibility(Context cxt,MenuItem menu, boolean show) {
        // A null menu returns null with no side effects.
        if(menu==null)
        {
            return null;
        }
        BadgeDrawable bd;
        // The icon is wrapped once; later calls find the BadgeDrawable and only change the dot.
        if (menu.getIcon() instanceof BadgeDrawable) {
            bd = (BadgeDrawable) menu.getIcon();
        } else {
            bd = new BadgeDrawable(cxt, menu.getIcon());
            menu.setIcon(bd);
        }
        bd.setShowRedPoint(show);
        return bd;
    }

    /**
     * 为某个item设置红点
     *
     * @param menu menu
     * @param show 是否显示
     */
    public static BadgeDrawable setBadgeVisibilityHome(Context cxt, MenuItem menu, boolean show) {
        BadgeDrawable bd;
        if (menu.getIcon() instanceof BadgeDrawable) {
            bd = (BadgeDrawable) menu.getIcon();
        } else {
            bd = new BadgeDrawable(cxt, menu.getIcon());
            menu.setIcon(bd);
        }
        bd.setColor(MethodUtils.getColor(R.color.red));
        bd.setShowRedPoint(show);
        return bd;
    }



    /**
     * 还可以显示带数字的红点
     */
    public static void demo(Context cxt)
    {
        // This returns null at once because the menu is null.
        setBadgeVisibility(cxt,null, true);

        // QBadgeView gives a badge that can show a number, unlike the plain dot above.
        Badge qbadge = new QBadgeView(cxt).bindTarget(null);
        qbadge.setBadgeNumber(-1);
        qbadge.setBadgeNumber(0);

    }

}
