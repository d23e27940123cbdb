// Stand-in for the BadgeView library (q.rorbin.badgeview.Badge).
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** 0 hides the badge, a negative number shows a dot, a positive one shows the number. */
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeGravity(int gravity);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgeTextColor(int color);

    Badge setShowShadow(boolean showShadow);

    Badge bindTarget(View view);
}
