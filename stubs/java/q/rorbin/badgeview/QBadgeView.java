// Stand-in for QBadgeView of the BadgeView library (q.rorbin.badgeview, not served by any registry):
// a view laid over its target (both are put in one frame in the target's place) that draws the
// badge at the chosen corner. Dragging the badge further than its drag range and letting go
// dismisses it (STATE_SUCCEED); letting go nearer puts it back.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {

    private static final float DRAG_RANGE_DP = 48;

    private View mTarget;
    private int mNumber;
    private int mGravity = Gravity.END | Gravity.TOP;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPadding;
    private OnDragStateChangedListener mDragListener;

    private final RectF mBadgeRect = new RectF();
    private final PointF mDragOffset = new PointF();
    private PointF mDragStart;

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(11));
        mPadding = dp(5);
    }

    /** Lays this badge over target; returns it for setting up. */
    public Badge bindTarget(View target) {
        mTarget = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        mDragOffset.set(0, 0);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        mTextPaint.setTextSize(isDpValue ? dp(size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        mDragListener = listener;
        return this;
    }

    /** The text shown: "99+" above 99. */
    private String badgeText() {
        // A negative number is drawn here as its digits, such as "-1", whereas the library shows a
        // dot with no text for any number below zero.
        return mNumber > 99 ? "99+" : String.valueOf(mNumber);
    }

    private void measureBadge() {
        String text = badgeText();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float height = (fm.descent - fm.ascent) + mPadding;
        float width = Math.max(height, mTextPaint.measureText(text) + mPadding * 2);
        int horizontal = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? 0 : getWidth() - width;
        float top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - height : 0;
        mBadgeRect.set(left + mDragOffset.x, top + mDragOffset.y,
                left + width + mDragOffset.x, top + height + mDragOffset.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNumber == 0) {
            return;
        }
        measureBadge();
        float radius = mBadgeRect.height() / 2;
        canvas.drawRoundRect(mBadgeRect, radius, radius, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = mBadgeRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(badgeText(), mBadgeRect.centerX(), baseline, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNumber == 0 || mDragListener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                measureBadge();
                if (!mBadgeRect.contains(event.getX(), event.getY())) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragStart = new PointF(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragStart == null) {
                    return false;
                }
                mDragOffset.set(event.getX() - mDragStart.x, event.getY() - mDragStart.y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragStart == null) {
                    return false;
                }
                mDragStart = null;
                boolean dismissed = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(mDragOffset.x, mDragOffset.y) > dp(DRAG_RANGE_DP);
                setBadgeNumber(dismissed ? 0 : mNumber);
                if (dismissed) {
                    // Only STATE_SUCCEED is ever reported here, and the badge just vanishes at
                    // once; the library also reports the start, dragging, out-of-range and
                    // cancelled states, and plays a burst animation before it hides the badge.
                    mDragListener.onDragStateChanged(OnDragStateChangedListener.STATE_SUCCEED, this, mTarget);
                }
                return true;
            default:
                return false;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
