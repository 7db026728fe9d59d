/*
 * Replaces the support Toolbar's own title, subtitle and navigation button with views it builds
 * and places itself: a centred single-line title and subtitle, and a horizontal navigation strip
 * holding a text view whose left compound drawable is the icon. The text and icon setters store
 * their value in a field and then lazily create, attach or remove the matching child, and the
 * getters return those fields rather than asking the base class. Before any of these children is
 * created, a full-size RelativeLayout is added once, and callers can reach it through
 * getMyParentView. onMeasure and onLayout run the base pass first and then resize and reposition
 * these children with fixed 30-pixel insets.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.appcompat.R;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * <b>DSToolbar</b> extends <code>android.support.v7.widget.Toolbar</code>
 */
public class DSToolbar extends Toolbar {
    private static final String TAG = "DSToolbar";
    /**
     * Read only when a title or navigation text view is created, so a later change leaves existing
     * views as they are; a value of 0 skips setting the colour.
     */
    private int mTitleTextColor = Color.parseColor("#FFFFFF");
    /**
     * Style resource id read by the constructor and applied to the title and navigation text views
     * as they are created; 0 means none.
     */
    private int mTitleTextAppearance;
    private int mSubtitleTextAppearance;
    private int mSubtitleTextColor = Color.parseColor("#FFFFFF");
    private AppCompatTextView mTitleTextView;
    private CharSequence mTitleText;
    private AppCompatTextView mSubtitleTextView;
    private CharSequence mSubtitleText;
    /**
     * Kept here and returned by getNavigationContentDescription, so the base class's navigation
     * button is never consulted.
     */
    private CharSequence naviDesc;
    private Drawable naviIcon;
    private AppCompatImageButton mNavButtonView;
    /**
     * Created once by ensureNavButtonView and kept even while detached, so re-adding it keeps its
     * text views and click listeners.
     */
    private LinearLayout mNavButtonViewLayout = null;
    private AppCompatTextView mNavButtonViewText;
    private AppCompatTextView mNavButtonViewText2;
    /**
     * Full-size container created once by ensureParentView; every title, subtitle and navigation
     * path calls that method first.
     */
    private RelativeLayout mParentView = null;

    public DSToolbar(Context context){
        this(context, null);
    }

    public DSToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public DSToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the appcompat Toolbar attributes, so an XML titleTextAppearance or
        // subtitleTextAppearance also styles the views built here; the TypedArray must be recycled
        // once read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Toolbar,
                defStyleAttr, 0);

        mTitleTextAppearance = a.getResourceId(R.styleable.Toolbar_titleTextAppearance, 0);
        mSubtitleTextAppearance = a.getResourceId(R.styleable.Toolbar_subtitleTextAppearance, 0);
        a.recycle();
    }

    @Override
    public void setLogo(int resId) {
        super.setLogo(resId);
    }

    /**
     *
     * @param drawable The drawable to set as the logo.
     */
    @Override
    public void setLogo(Drawable drawable) {
        // Ensures the full-size container is already a child before the base class inserts its
        // logo view.
        ensureParentView();
        super.setLogo(drawable);
    }

    @Override
    public void setLogoDescription(@StringRes int resId) {
        super.setLogoDescription(resId);
    }

    @Override
    public void setLogoDescription(CharSequence description) {
        super.setLogoDescription(description);
    }

    @Override
    public Drawable getLogo() {
        return super.getLogo();
    }

    @Override
    public CharSequence getLogoDescription() {
        return super.getLogoDescription();
    }

    @Override
    public CharSequence getTitle() {
        return mTitleText;
    }

    @Override
    public void setTitle(int resId) {
        // A resource id of 0 becomes null, which removes the title view.
        setTitle(resId != 0 ? getContext().getText(resId) : null);
    }

    @Override
    public void setTitle(CharSequence title) {
        ensureParentView();

        // An empty or null title removes the title view, and a later title makes a new one. The
        // text is still stored, so getTitle returns it.
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView == null) {
                final Context context = getContext();
                mTitleTextView = new AppCompatTextView(context);
                mTitleTextView.setSingleLine();
                mTitleTextView.setMaxLines(1);
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (mTitleTextAppearance != 0) {
                    mTitleTextView.setTextAppearance(context, mTitleTextAppearance);
                }
                if (mTitleTextColor != 0) {
                    mTitleTextView.setTextColor(mTitleTextColor);
                }
                final DSToolbar.LayoutParams lp = generateDefaultLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
                mTitleTextView.setLayoutParams(lp);
                // Centres the text within the full-width view.
                mTitleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // The title view is added after the container, so it draws above it.
                addView(mTitleTextView);
            }
        } else if (mTitleTextView != null) {
            removeView(mTitleTextView);
            mTitleTextView = null;
        }
        // Non-null here only for a non-empty title, because an empty title removed the view above.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
            mTitleTextView.requestLayout();
        }
        mTitleText = title;
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        // Only stored, so it affects title and navigation text views created after this call, not
        // one already shown.
        mTitleTextAppearance = resId;
    }

    @Override
    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
    }

    @Override
    public CharSequence getSubtitle() {
        return mSubtitleText;
    }

    @Override
    public void setSubtitle(int resId) {
        // A resource id of 0 becomes null, which removes the subtitle view the same way as for the
        // title.
        setSubtitle(resId != 0 ? getContext().getText(resId) : null);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        ensureParentView();

        if (!TextUtils.isEmpty(subtitle)) {
            if (mSubtitleTextView == null) {
                final Context context = getContext();
                mSubtitleTextView = new AppCompatTextView(context);
                mSubtitleTextView.setSingleLine();
                mSubtitleTextView.setMaxLines(1);
                mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (mSubtitleTextAppearance != 0) {
                    mSubtitleTextView.setTextAppearance(context, mSubtitleTextAppearance);
                }
                if (mSubtitleTextColor != 0) {
                    mSubtitleTextView.setTextColor(mSubtitleTextColor);
                }
                final DSToolbar.LayoutParams lp = generateDefaultLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;
                mSubtitleTextView.setLayoutParams(lp);
                mSubtitleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                addView(mSubtitleTextView);
            }
        } else if (mSubtitleTextView != null) {
            removeView(mSubtitleTextView);
            mSubtitleTextView = null;
        }
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setText(subtitle);
            mSubtitleTextView.requestLayout();
        }
        mSubtitleText = subtitle;
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        // Only stored, so it affects only a subtitle view created after this call.
        mSubtitleTextAppearance = resId;
    }

    @Override
    public void setSubtitleTextColor(int color) {
        mSubtitleTextColor = color;
    }

    //==================================================NaviButton==========================================================
    @Nullable
    @Override
    public CharSequence getNavigationContentDescription() {
        return naviDesc;
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        setNavigationContentDescription(resId != 0 ? getContext().getText(resId) : null);
    }

    @Override
    public void setNavigationContentDescription(@Nullable CharSequence description) {
        // The strip is created here but attached only by setNavigationIcon with a non-null icon,
        // so a description on its own stays invisible.
        naviDesc = description;
        ensureNavButtonView();
        if(mNavButtonViewText != null){
            mNavButtonViewText.setText(description);
        }
        requestLayout();
    }

    @Override
    public void setNavigationIcon(int resId) {
        setNavigationIcon(AppCompatResources.getDrawable(getContext(), resId));
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        ensureParentView();

        naviIcon = icon;
        if (icon != null) {
            ensureNavButtonView();
            // An already attached strip is skipped, because adding a view that already has a
            // parent throws IllegalStateException.
            if (mNavButtonViewLayout.getParent() != this){
                addView(mNavButtonViewLayout);
            }
        }else if(mNavButtonViewLayout != null){
            // Detaches the strip but keeps the object, so a later non-null icon re-adds the same
            // strip with its text and listeners.
            removeView(mNavButtonViewLayout);
        }
        if(mNavButtonViewLayout != null){
            if(mNavButtonViewText != null) {
                // Runs even when the strip is detached; a null icon clears the text view's left
                // drawable.
                mNavButtonViewText.setCompoundDrawablePadding(dp2px(getContext(), 5));
                mNavButtonViewText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The listener goes on the text views, not on the strip; the second view receives it only
        // if it exists now, which ensureNavButtonView has just settled from the current tag.
        ensureNavButtonView();
        mNavButtonViewText.setOnClickListener(listener);
        if(mNavButtonViewText2 != null){
            mNavButtonViewText2.setOnClickListener(listener);
        }
    }

    @Nullable
    @Override
    public Drawable getNavigationIcon() {
        return naviIcon;
    }

    private void ensureNavButtonView() {
        ensureParentView();
        if (mNavButtonViewLayout == null) {
            mNavButtonViewLayout = new LinearLayout(getContext());
            mNavButtonViewLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams lp = generateDefaultLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            mNavButtonViewLayout.setLayoutParams(lp);
            mNavButtonViewLayout.setFocusable(true);
            mNavButtonViewLayout.setClickable(true);
        }
        if(mNavButtonViewText == null){
            // Style argument 0 builds the view without the default text-view style.
            mNavButtonViewText = new AppCompatTextView(getContext(),null, 0);
            mNavButtonViewText.setSingleLine();
            mNavButtonViewText.setEllipsize(TextUtils.TruncateAt.END);
            if (mTitleTextAppearance != 0) {
                mNavButtonViewText.setTextAppearance(getContext(), mTitleTextAppearance);
            }
            if (mTitleTextColor != 0) {
                mNavButtonViewText.setTextColor(mTitleTextColor);
            }
            mNavButtonViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mNavButtonViewText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            mNavButtonViewText.setLayoutParams(lp);
            mNavButtonViewText.setGravity(Gravity.CENTER_VERTICAL);
            mNavButtonViewText.setText(getNavigationContentDescription());
            mNavButtonViewText.setCompoundDrawablePadding(dp2px(getContext(), 5));
            // Default back icon shown until setNavigationIcon replaces the left drawable.
            mNavButtonViewText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.netease.nim.uikit.R.drawable.nim_actionbar_dark_back_icon,null), null, null, null);
            mNavButtonViewLayout.addView(mNavButtonViewText);
            // Gives the back text view a fixed id that other code can look it up by.
            mNavButtonViewText.setId(com.netease.nim.uikit.R.id.back);
        }
        // Toolbars tagged 10019 get an extra close button next to the back button
        if(getTag() instanceof Integer && ((Integer) getTag()).intValue() == 10019) {
            if(mNavButtonViewText2 == null) {
                mNavButtonViewText2 = new AppCompatTextView(getContext(), null, 0);
                mNavButtonViewText2.setSingleLine();
                mNavButtonViewText2.setEllipsize(TextUtils.TruncateAt.END);
                if (mTitleTextAppearance != 0) {
                    mNavButtonViewText2.setTextAppearance(getContext(), mTitleTextAppearance);
                }
                if (mTitleTextColor != 0) {
                    mNavButtonViewText2.setTextColor(mTitleTextColor);
                }
                mNavButtonViewText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mNavButtonViewText2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.leftMargin = dp2px(getContext(), 20);
                lp.gravity = Gravity.CENTER_VERTICAL;
                mNavButtonViewText2.setGravity(Gravity.CENTER_VERTICAL);
                mNavButtonViewText2.setLayoutParams(lp);
                mNavButtonViewText2.setText("关闭");
                mNavButtonViewLayout.addView(mNavButtonViewText2);
            }
        }
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, int dpValue){
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero, for example 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // which the cast turns into 14 pixels.
        return (int) (dpValue * density + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    public RelativeLayout getMyParentView() {
        ensureParentView();
        return mParentView;
    }

    private void ensureParentView(){
        if(mParentView == null){
            mParentView = new RelativeLayout(getContext());
            LayoutParams lp = generateDefaultLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mParentView.setLayoutParams(lp);
            // Added as a child before any title or navigation view, so it is drawn beneath them.
            addView(mParentView);
        }
    }
    //==================================================NaviButton==========================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base pass runs first so that getMeasuredWidth holds the toolbar's own width before
        // the children are re-measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        //Measure Navi Button
        int naviWidth = 0;
        if(mNavButtonViewLayout != null){
            // The strip is re-measured against the toolbar's own specs, so its width reflects the
            // current icon and text.
            measureChild(mNavButtonViewLayout, widthMeasureSpec, heightMeasureSpec);
            naviWidth = mNavButtonViewLayout.getMeasuredWidth();
        }

        // Reserves the navigation width plus a 30-pixel inset on both sides; for example a width
        // of 1080 with a 200-pixel strip gives the title exactly 1080 − 460 = 620 pixels.
        int totalPadding = naviWidth + naviWidth + 30 + 30;
        int titleWidthSpec = MeasureSpec.makeMeasureSpec(width - totalPadding, MeasureSpec.EXACTLY);

        if(mTitleTextView != null){
            measureChild(mTitleTextView, titleWidthSpec, heightMeasureSpec);
        }

        // The subtitle gets the same exact width as the title.
        if(mSubtitleTextView != null){
            measureChild(mSubtitleTextView, titleWidthSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first, and the positions below override it for the strip, title and
        // subtitle.
        super.onLayout(changed, l, t, r, b);

        final int myWidth = getMeasuredWidth();
        final int myHeight = getMeasuredHeight();

        int naviRight = 0;
        int top   = -1;
        int titleH = -1;

        if(mNavButtonViewLayout != null){
            int naviW = mNavButtonViewLayout.getMeasuredWidth();
            int naviH = mNavButtonViewLayout.getMeasuredHeight();
            // Centres the strip vertically; for example a height of 168 with a 100-pixel strip
            // gives a top of 34.
            int naviTop = (myHeight - naviH) / 2;
            // The strip starts 30 pixels from the left, so its right edge is its width plus 30,
            // and the subtitle later starts from that edge.
            naviRight = naviW + 30;
            mNavButtonViewLayout.layout(30, naviTop, naviRight, naviTop + naviH);
        }
        if(mTitleTextView != null){
            int titleW = mTitleTextView.getMeasuredWidth();
            titleH = mTitleTextView.getMeasuredHeight();
            top = (myHeight - titleH) / 2;
            // The title spans the full toolbar width whatever width it was measured at, and its
            // centred text alignment keeps the text in the middle.
            mTitleTextView.layout(0, top, myWidth, top + titleH);
        }
        if(mSubtitleTextView != null){
            int subtitleW = mSubtitleTextView.getMeasuredWidth();
            int subtitleH = mSubtitleTextView.getMeasuredHeight();
            // Without a title the subtitle is centred vertically; with one it starts 5 pixels
            // above the title's bottom, for example a title top of 54 and height of 60 gives a
            // subtitle top of 109.
            top = top == -1 ? (myHeight - subtitleH) / 2 :top + titleH - 5;
            // The subtitle is left-aligned at the strip's right edge, or at 0 when there is no
            // strip, and keeps its measured width.
            mSubtitleTextView.layout(naviRight, top, naviRight + subtitleW, top + subtitleH);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    private void measureChildConstrained(View child, int parentWidthSpec, int widthUsed,
                                         int parentHeightSpec, int heightUsed, int heightConstraint) {
        // The cast requires every child passed in to carry MarginLayoutParams.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // The child width spec takes away the toolbar padding, the child's horizontal margins and
        // the width already used.
        final int childWidthSpec = getChildMeasureSpec(parentWidthSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightSpec = getChildMeasureSpec(parentHeightSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);
        final int childHeightMode = MeasureSpec.getMode(childHeightSpec);

        int childWidthMeasureSpec = childWidthSpec;
        int childHeightMeasureSpec;
        // When the child's height is not exact and a constraint is given, the height becomes
        // exact: the smaller of the spec size and the constraint for an AT_MOST spec, or the
        // constraint itself for UNSPECIFIED; for example AT_MOST 200 with a constraint of 150
        // gives EXACTLY 150.
        if (childHeightMode != MeasureSpec.EXACTLY && heightConstraint >= 0) {
            final int size = childHeightMode != MeasureSpec.UNSPECIFIED
                    ? Math.min(MeasureSpec.getSize(childHeightSpec), heightConstraint)
                    : heightConstraint;
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec = childHeightSpec;
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
