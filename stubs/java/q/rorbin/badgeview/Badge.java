// Stand-in for Badge of the BadgeView library (q.rorbin.badgeview, not served by any registry): a
// number or dot drawn at a corner of a target view, which the user may drag away.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    /** Shows number; 0 hides the badge. */
    Badge setBadgeNumber(int number);

    /** Corner of the target, as Gravity.START/END/LEFT/RIGHT combined with TOP/BOTTOM. */
    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    /** Text size in dp when isDpValue, else in pixels. */
    Badge setBadgeTextSize(float size, boolean isDpValue);

    /** Space around the text in dp when isDpValue, else in pixels. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    interface OnDragStateChangedListener {
        int STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
