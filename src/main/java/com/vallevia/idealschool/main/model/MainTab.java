/*
 * Defines the four main screen tabs, each bundling its position, reminder id, shell fragment
 * class, title string, container layout and icon. Callers look tabs up through fromTabIndex or
 * fromReminderId, which scan values() linearly and return null when nothing matches, so the result
 * must be checked.
 */
package com.vallevia.idealschool.main.model;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.main.fragment.AppsListShellFragment;
import com.vallevia.idealschool.main.fragment.ContactListShellFragment;
import com.vallevia.idealschool.main.fragment.MainTabFragment;
import com.vallevia.idealschool.main.fragment.MyListShellFragment;
import com.vallevia.idealschool.main.fragment.SessionListShellFragment;

/**
 * 主tab页
 */
public enum MainTab {
    TAB_RECENT_CONTACTS(0, 0, SessionListShellFragment.class, R.string.main_tab_message, R
            .layout.main_tab_fragment_container_layout_session_list, R.drawable.main_tab_icon_message),
    TAB_CONTACT(1, 1, ContactListShellFragment.class, R.string.main_tab_contact, R.layout
            .main_tab_fragment_container_layout_contacts_list, R.drawable.main_tab_icon_contact),
    TAB_APPS(2, 2, AppsListShellFragment.class, R.string.main_tab_apps, R.layout
            .main_tab_fragment_container_layout_apps, R.drawable.main_tab_icon_application),
    TAB_MY(3, 3, MyListShellFragment.class, R.string.main_tab_my, R.layout
            .main_tab_fragment_container_layout_my, R.drawable.main_tab_icon_my);

    /**
     * tab index
     */
    public final int tabIndex;

    /**
     * Equal to tabIndex for every constant here, yet it is matched separately by fromReminderId.
     */
    public final int reminderId;

    public final Class<? extends MainTabFragment> clazz;

    public final int resId;

    public final int fragmentId;

    public final int layoutId;

    public final int iconResId;

    MainTab(int tabIndex, int reminderId, Class<? extends MainTabFragment> clazz, int resId,
            int layoutId, int iconResId) {
        this.tabIndex = tabIndex;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        // fragmentId is not a constructor argument but a copy of tabIndex, so TAB_APPS gets
        // fragmentId 2.
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
        this.iconResId = iconResId;
    }

    /**
     * Returns the first constant whose reminderId matches, so 3 yields TAB_MY and 7 yields null.
     */
    public static final MainTab fromReminderId(int reminderId) {
        for (MainTab t : MainTab.values()) {
            if (t.reminderId == reminderId) {
                return t;
            }
        }
        return null;
    }

    /**
     * This is the same linear scan keyed on tabIndex, and values() allocates a fresh array on each
     * call.
     */
    public static final MainTab fromTabIndex(int tabIndex) {
        for (MainTab t : MainTab.values()) {
            if (t.tabIndex == tabIndex) {
                return t;
            }
        }
        return null;
    }
}
