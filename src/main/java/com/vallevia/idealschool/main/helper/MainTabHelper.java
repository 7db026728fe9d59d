/*
 * Builds and holds the main screen's tab list in one lazily created shared instance. configTabBar
 * turns each school system into a type label according to the role. It then uses the number of
 * distinct labels, together with the role, to choose four or five tabs, creating one MainTabModel
 * per position and indexing them by reminderId in MaintabMap. The tab list, the map and
 * systemTypes are public mutable state shared by all callers. configTabBar appends to them, so
 * clear() empties all three before a rebuild.
 */
package com.vallevia.idealschool.main.helper;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.data.models.SchoolSystem;
import com.vallevia.idealschool.main.fragment.AppsListShellFragment;
import com.vallevia.idealschool.main.fragment.AppsListShellFragment2;
import com.vallevia.idealschool.main.fragment.ContactListShellFragment;
import com.vallevia.idealschool.main.fragment.MyListShellFragment;
import com.vallevia.idealschool.main.fragment.SessionListShellFragment;
import com.vallevia.idealschool.main.model.MainTabModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MainTabHelper {

    /**
     * getInstance reads this without locking on its fast path, and volatile makes the written
     * reference visible across threads.
     */
    private volatile static MainTabHelper mSingleton = null;

    /**
     * Tabs in display order; each tab's index here equals its fragmentId.
     */
    public ArrayList<MainTabModel> MaintabArray;
    //<reminderId,MainTabModel>
    public HashMap<Integer, MainTabModel> MaintabMap;

    public static MainTabHelper getInstance() {
        if (mSingleton == null) {
            // The lock is the SelectArrayManager class monitor, so creation here serializes with
            // any other code that synchronizes on that class.
            synchronized (SelectArrayManager.class) {
                if (mSingleton == null) {
                    mSingleton = new MainTabHelper();
                    mSingleton.MaintabArray = new ArrayList<MainTabModel>();
                    mSingleton.MaintabMap = new HashMap<Integer, MainTabModel>();
                    mSingleton.systemTypes = new ArrayList<String>();
                }
            }
        }
        return mSingleton;
    }

    /**
     * Empties all three shared collections and keeps the singleton itself.
     */
    public void clear() {
        MaintabArray.clear();
        systemTypes.clear();
        MaintabMap.clear();
    }

    /**
     * roleType and sysArray must be non-null, and a null roleType throws NullPointerException at
     * the first equals. For role "1", a system with a null name throws too. An empty sysArray
     * leaves systemTypes empty and gives four tabs.
     */
    public void configTabBar(String roleType, ArrayList<SchoolSystem> sysArray) {

        for (SchoolSystem system : sysArray) {

            if (roleType.equals("1")) {
                // Only role "1" can add 管理 or 教学, matched by substring of the system name with the
                // management test first. A system that matches neither adds nothing.
                if (system.name.contains("uanliruanjian")) {
                    systemTypes.add("管理");
                } else if (system.name.contains("jiao")) {
                    systemTypes.add("教学");
                }
            } else {
                // Every other role, "2" included, adds one 学习 per system, so these roles never
                // reach two distinct types.
                systemTypes.add("学习");
            }
        }

        // There are five tabs only when at least two different types exist and the role is not
        // "2". For example, role "1" with a single management system gives four tabs.
        int tabCount = 5;
        if (new HashSet<String>(systemTypes).size() < 2 || roleType.equals("2")) {
            tabCount = 4;
        }

        // Positions are filled in order from 0 to tabCount-1 whatever the case label order, so
        // insertion order follows i.
        for (int i = 0; i < tabCount; ++i) {
            switch (i) {
                case 0:
                    MaintabArray.add(new MainTabModel(i, i, SessionListShellFragment.class, R.string.main_tab_message, R.layout.main_tab_fragment_container_layout_session_list, R.drawable.main_tab_icon_message));
                    break;
                case 1:
                    MaintabArray.add(new MainTabModel(i, i, ContactListShellFragment.class, R.string.main_tab_contact, R.layout.main_tab_fragment_container_layout_contacts_list, R.drawable.main_tab_icon_contact));
                    break;
                // Reached only with five tabs; the my tab's reminderId is 3, one below its
                // position.
                case 4:
                    MaintabArray.add(new MainTabModel(i, i - 1, MyListShellFragment.class, R.string.main_tab_my, R.layout.main_tab_fragment_container_layout_my, R.drawable.main_tab_icon_my));
                    break;
                case 3:
                    if (tabCount == 4) {
                        MaintabArray.add(new MainTabModel(i, i, MyListShellFragment.class, R.string.main_tab_my, R.layout.main_tab_fragment_container_layout_my, R.drawable.main_tab_icon_my));
                    } else {
                        // Five-tab teaching tab: its reminderId is 2, the same key as the
                        // management tab at position 2.
                        MaintabArray.add(new MainTabModel(i, i - 1, AppsListShellFragment2.class, titleMap.get("教学"), R.layout.main_tab_fragment_container_layout_apps2, iconMap.get("教学")));
                    }
                    break;
                case 2:
                    if (tabCount == 4) {
                        if (roleType.equals("2")) {
                            MaintabArray.add(new MainTabModel(i, i, AppsListShellFragment2.class, titleMap.get("学习"), R.layout.main_tab_fragment_container_layout_apps2, iconMap.get("学习")));
                        } else {
                            // Reached only for a role other than "2" with fewer than two types. With
                            // no type at all it falls back to the teaching tab.
                            String title = systemTypes.isEmpty() ? "教学" : systemTypes.get(0);
                            // For example, role "3" with systems gives the title 学习, which is not
                            // 管理, so the teaching apps tab is used.
                            if (title.equals("管理")) {
                                MaintabArray.add(new MainTabModel(i, i, AppsListShellFragment.class, titleMap.get("管理"), R.layout.main_tab_fragment_container_layout_apps, iconMap.get("管理")));
                            } else {
                                MaintabArray.add(new MainTabModel(i, i, AppsListShellFragment2.class, titleMap.get("教学"), R.layout.main_tab_fragment_container_layout_apps2, iconMap.get("教学")));
                            }
                        }
                    } else {
                        // Five-tab layout: management apps at position 2, with teaching apps
                        // following at position 3.
                        MaintabArray.add(new MainTabModel(i, i, AppsListShellFragment.class, titleMap.get("管理"), R.layout.main_tab_fragment_container_layout_apps, iconMap.get("管理")));
                    }
                    break;
                default:
                    break;
            }
        }

        // In the five-tab layout, positions 2 and 3 both use key 2, so the teaching tab put later
        // replaces the management tab. The map then holds keys 0 to 3 for five tabs.
        for (MainTabModel tab : MaintabArray) {
            MaintabMap.put(tab.reminderId, tab);
        }
    }

    // tab title resources by system type
    public final static Map<String, Integer> titleMap = new HashMap<String, Integer>() {
        {
            put("学习", R.string.main_tab_apps_sstudy);
            put("管理", R.string.main_tab_apps_manage);
            put("教学", R.string.main_tab_apps_study);
        }

    };

    /**
     * Keyed by the same three labels as titleMap, and configTabBar only looks up those labels, so
     * the unboxed Integer is never null.
     */
    public final static Map<String, Integer> iconMap = new HashMap<String, Integer>() {

        {
            put("学习", R.drawable.main_tab_icon_study);
            put("管理", R.drawable.main_tab_icon_application);
            put("教学", R.drawable.main_tab_icon_teach);
        }

    };

    /**
     * One label per matching system in reading order, so labels can repeat; only the distinct
     * count and the first entry affect the tabs.
     */
    public ArrayList<String> systemTypes;

}
