/*
 * Stand-in for BadgeView (q.rorbin.badgeview), which no registry here serves.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** n > 0 shows the number, -1 shows a plain dot, 0 hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    Badge bindTarget(View targetView);

    Badge setBadgeGravity(int gravity);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);
}
