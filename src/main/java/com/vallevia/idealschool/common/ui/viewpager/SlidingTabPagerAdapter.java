package com.vallevia.idealschool.common.ui.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.vallevia.idealschool.main.fragment.MainTabFragment;

/**
 * Pager adapter over a fixed array of tab fragments, which the subclass fills. As the pager's page
 * listener it tells the fragments when they become current or are left.
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    protected final MainTabFragment[] fragments;

    protected final Context context;

    private final ViewPager pager;

    private int lastPosition = -1;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager pager) {
        super(fm);
        this.fragments = new MainTabFragment[count];
        this.context = context;
        this.pager = pager;
    }

    /**
     * How many pages the pager keeps alive on each side of the current one.
     */
    public abstract int getCacheCount();

    @Override
    public abstract String getPageTitle(int position);

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public boolean isCurrent(MainTabFragment fragment) {
        int current = pager.getCurrentItem();
        return current >= 0 && current < fragments.length && fragments[current] == fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (lastPosition == position) {
            return;
        }
        if (lastPosition >= 0 && lastPosition < fragments.length && fragments[lastPosition] != null) {
            fragments[lastPosition].onLeave();
        }
        lastPosition = position;
        if (fragments[position] != null) {
            fragments[position].onCurrent();
        }
    }

    public void onCurrentTabClicked(int position) {
        if (fragments[position] != null) {
            fragments[position].onCurrentTabClicked();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
