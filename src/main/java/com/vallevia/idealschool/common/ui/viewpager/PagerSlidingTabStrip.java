/*
 * Mirrors a ViewPager as a row of equal-width tabs built from its adapter. setViewPager links the
 * pager and builds the tabs; after that, the pager's page-selected events drive selectTab, which
 * recolours the titles, marks the current tab selected and redraws its bar in onDraw. A tap on
 * another tab moves the pager, which in turn reselects the tab; a tap on the current tab goes to
 * the OnTabClickListener instead. notifyDataSetChanged must be called again whenever the adapter's
 * pages change.
 */
package com.vallevia.idealschool.common.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevia.idealschool.R;

/**
 * Row of tabs under a ViewPager: one tab per page with the page title, the page icon when the
 * adapter is an IconTabProvider, and an unread badge. The current tab is selected and underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapters that give each page an icon.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * Told when the tab of the page already shown is tapped again.
     */
    public interface OnTabClickListener {
        void onCurrentTabClicked(int position);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#1890FF");

    private final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint();

    private final int indicatorHeight;

    private ViewPager pager;

    private OnTabClickListener onTabClickListener;

    /**
     * Index of the tab that onDraw marks; a value with no tab behind it draws no bar.
     */
    private int currentPosition = 0;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; without this line the indicator bar would
        // never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Two density-independent pixels, for example 6 pixels on a density-3 screen.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first keeps a second setViewPager call on the same pager from
        // registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Needs setViewPager to have run first; when the pager has no adapter the strip is left
        // empty.
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            int iconResId = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIconResId(i) : 0;
            addTab(i, adapter.getPageTitle(i), iconResId);
        }
        selectTab(pager.getCurrentItem());
    }

    private void addTab(final int position, CharSequence title, int iconResId) {
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.pager_sliding_tab_strip_tab, tabsContainer, false);
        ((TextView) tab.findViewById(R.id.tab_strip_title)).setText(title);
        ImageView icon = (ImageView) tab.findViewById(R.id.tab_strip_icon);
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() == position) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onCurrentTabClicked(position);
                    }
                } else {
                    // Jumps without animation; the pager's onPageSelected then calls selectTab, so
                    // the strip needs no update here.
                    pager.setCurrentItem(position, false);
                }
            }
        });
        // Width 0 with weight 1 splits the container, which fills the viewport, evenly: three tabs
        // on a 1080-pixel strip get 360 pixels each.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Shows the count on the tab's badge; 0 or less hides it.
     */
    public void setUnreadCount(int position, int unread) {
        View tab = tabsContainer.getChildAt(position);
        // A position past the last tab, or an unread count sent before the tabs exist, is ignored.
        if (tab == null) {
            return;
        }
        TextView badge = (TextView) tab.findViewById(R.id.tab_strip_unread);
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(unread));
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // setSelected lets state-list drawables in the tab layout follow the current page.
            tab.setSelected(i == position);
            ((TextView) tab.findViewById(R.id.tab_strip_title)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // Tab edges are in the container's coordinates, which start at the strip's own left
            // edge, so the bar spans the tab from the top edge down indicatorHeight pixels.
            canvas.drawRect(tab.getLeft(), 0, tab.getRight(), indicatorHeight, indicatorPaint);
        }
    }
}
