/*
 * A plain mutable record for one main tab: its position, a reminder key, the fragment class to
 * show, and title string, layout and icon resource ids.
 */
package com.vallevia.idealschool.main.model;

import com.vallevia.idealschool.main.fragment.MainTabFragment;

public class MainTabModel {
    public int fragmentId;
    public int reminderId;
    public Class<? extends MainTabFragment> clazz;
    public int resId;

    public int layoutId;
    public int iconResId;

    /**
     * resId holds the tab title string resource, since MainTabHelper passes R.string values or
     * titleMap entries here.
     */
    public MainTabModel(int fragmentId, int reminderId, Class<? extends MainTabFragment> clazz, int resId, int layoutId, int iconResId) {
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.layoutId = layoutId;
        this.iconResId = iconResId;
        this.fragmentId = fragmentId;
    }
}
