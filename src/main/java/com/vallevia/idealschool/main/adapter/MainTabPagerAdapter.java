/*
 * Builds the main screen's tab pages from the tab list held by MainTabHelper, which is read again
 * for the count, titles and icons so all of them follow that list. The constructor fills the
 * superclass's fragments array at each tab's fragmentId. It reuses a fragment the FragmentManager
 * already holds when its class matches the tab's class exactly, and otherwise creates one by
 * reflection. Each fragment gets this adapter as its state and its tab model before it is stored.
 */
package com.vallevia.idealschool.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.vallevia.idealschool.common.ui.viewpager.PagerSlidingTabStrip;
import com.vallevia.idealschool.common.ui.viewpager.SlidingTabPagerAdapter;
import com.vallevia.idealschool.main.fragment.MainTabFragment;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.main.model.MainTabModel;

import java.util.List;

public class MainTabPagerAdapter extends SlidingTabPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
	@Override
	public int getCacheCount() {
		// The cache count equals the tab count, so the superclass can keep every tab page.
		return MainTabHelper.getInstance().MaintabArray.size();
	}

    public MainTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager) {
        super(fm, MainTabHelper.getInstance().MaintabArray.size(), context.getApplicationContext(), pager);
		for(MainTabModel mainTab: MainTabHelper.getInstance().MaintabArray) {
			try {
				// 拿到ViewPager所对应的Fragment
				MainTabFragment tabFragment = null;
				List<Fragment> fragments = fm.getFragments();
				if (fragments != null) {
					for (Fragment fragment : fragments) {
						// This is an exact class comparison, so a subclass instance never stands
						// in for the tab's class.
						if (fragment.getClass() == mainTab.clazz) {
							tabFragment = (MainTabFragment) fragment;
							break;
						}
					}
				}
				// 如果有，则用已有的，否则新建
				if (tabFragment == null) {
					tabFragment = mainTab.clazz.newInstance();
				}
				tabFragment.setState(this);
				tabFragment.attachTabData(mainTab);
				this.fragments[mainTab.fragmentId] = tabFragment;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
    }

    @Override
    public int getCount() {
        return MainTabHelper.getInstance().MaintabArray.size();
    }

    @Override
    public String getPageTitle(int position) {
        MainTabModel tab = MainTabHelper.getInstance().MaintabArray.get(position);
        int resId = tab != null ? tab.resId : 0;
        // A null entry or a resId of 0 gives an empty title with no resource lookup.
        return resId != 0 ? context.getText(resId).toString() : "";
    }

    @Override
    public int getPageIconResId(int position) {
        MainTabModel tab = MainTabHelper.getInstance().MaintabArray.get(position);
        return tab != null ? tab.iconResId : 0;
    }
}
