/*
 * Covers the main screen in two ways. The first is pure tab configuration: configure rebuilds the
 * shared MainTabHelper singleton for a role and a set of school-system names, then flattens the
 * tabs into class/title pairs so a whole layout can be compared as one list. The second opens
 * MainActivity for a signed-in account and drives its tab strip, pager, recent list, contact list
 * and group chat list. It checks fragments through the fragment manager and checks navigation
 * through the next intent started on the application. The tests call clearStarted before each
 * click whose started intent is read back, so that getNextStartedActivity returns the intent from
 * that click.
 */
package com.vallevia.idealschool.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nim.uikit.business.contact.ContactsFragment;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.core.MsgCore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.data.models.SchoolSystem;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.activity.TeamListActivity;
import com.vallevia.idealschool.main.fragment.AppsListShellFragment;
import com.vallevia.idealschool.main.fragment.AppsListShellFragment2;
import com.vallevia.idealschool.main.fragment.ContactListShellFragment;
import com.vallevia.idealschool.main.fragment.MyListShellFragment;
import com.vallevia.idealschool.main.fragment.SessionListShellFragment;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.main.model.MainTabModel;
import com.vallevia.idealschool.main.reminder.ReminderManager;
import com.vallevia.idealschool.main.reminder.ReminderSettings;
import com.vallevia.idealschool.team.TeamCreateHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with the role's tabs, the messages tab, the contacts tab
 * and the group chat list, against the backend replacement and the IM stand-in.
 */
public class MainScreenTest extends SignedInTest {

    /**
     * Builds each SchoolSystem by parsing a JSON object that sets only its name, so every other
     * field keeps whatever Gson leaves unset.
     */
    private static ArrayList<SchoolSystem> systems(String... names) {
        ArrayList<SchoolSystem> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Gson().fromJson("{\"name\":\"" + name + "\"}", SchoolSystem.class));
        }
        return list;
    }

    /**
     * Returns the configured tabs flattened in order, which lets a layout be asserted without
     * touching the singleton's fields directly.
     */
    private static List<Object> configure(String role, String... systemNames) {
        MainTabHelper helper = MainTabHelper.getInstance();
        // The helper is a process-wide singleton, so it is cleared first and each call starts from
        // an empty tab bar whatever the previous call left.
        helper.clear();
        helper.configTabBar(role, systems(systemNames));
        List<Object> tabs = new ArrayList<>();
        // Each tab adds two entries, its class and then its title string resource, so tab i sits
        // at 2i and 2i+1; for example, get(4) is the third tab's class and get(5) its title.
        for (MainTabModel tab : helper.MaintabArray) {
            tabs.add(tab.clazz);
            tabs.add(tab.resId);
        }
        return tabs;
    }

    @Test
    public void tabsFollowRoleAndSchoolSystems() {
        // a teacher of a school with the management and the teaching system: five tabs
        assertEquals(Arrays.<Object>asList(SessionListShellFragment.class, R.string.main_tab_message,
                ContactListShellFragment.class, R.string.main_tab_contact,
                AppsListShellFragment.class, R.string.main_tab_apps_manage,
                AppsListShellFragment2.class, R.string.main_tab_apps_study,
                MyListShellFragment.class, R.string.main_tab_my), configure("1", "guanliruanjian", "jiaoxuepingtai"));
        // After the five-tab teacher layout, the list index and the map key differ by one here:
        // the tab at index 3 has reminderId 2 and is the map's entry under key 2, while key 3
        // holds the fifth tab, whose fragmentId is 4.
        MainTabHelper helper = MainTabHelper.getInstance();
        assertEquals(2, helper.MaintabArray.get(3).reminderId);
        assertSame(helper.MaintabArray.get(3), helper.MaintabMap.get(2));
        assertEquals(4, helper.MaintabMap.get(3).fragmentId);

        // one system only: four tabs, the apps tab of that system
        assertEquals(AppsListShellFragment2.class, configure("1", "jiaoxuepingtai").get(4));
        // Index 5 is the third tab's title, so the management system alone gives the management
        // apps tab.
        assertEquals(R.string.main_tab_apps_manage, configure("1", "guanliruanjian").get(5));
        // a student: four tabs with the study apps, whatever the systems
        List<Object> student = configure("2", "guanliruanjian", "jiaoxuepingtai");
        // Eight entries means four tabs: for role "2" the two systems that give a teacher five
        // tabs give only one apps tab.
        assertEquals(8, student.size());
        assertEquals(R.string.main_tab_apps_sstudy, student.get(5));
        assertEquals(MyListShellFragment.class, student.get(6));
        // two teaching systems are one kind: four tabs, the teaching apps
        List<Object> teaching = configure("1", "jiaoxuepingtai", "jiaoxueziyuan");
        // Two different names of the teaching kind still yield a single apps tab, not two.
        assertEquals(8, teaching.size());
        assertEquals(R.string.main_tab_apps_study, teaching.get(5));
        // no system of a known kind: four tabs, the teaching apps
        assertEquals(R.string.main_tab_apps_study, configure("1", "kaoqin").get(5));
    }

    @Test
    public void unreadRuleCapsAt99() {
        // Zero passes through unchanged, 99 is the largest value shown as is, and anything above
        // it, such as 1000, is shown as 99.
        assertEquals(0, ReminderSettings.unreadMessageShowRule(0));
        assertEquals(99, ReminderSettings.unreadMessageShowRule(99));
        assertEquals(99, ReminderSettings.unreadMessageShowRule(1000));
    }

    /**
     * The strip's first child holds one view per tab, and index is the tab's position in that row.
     */
    private static View tab(MainActivity main, int index) {
        ViewGroup strip = main.findViewById(R.id.main_tab_strip);
        return ((ViewGroup) strip.getChildAt(0)).getChildAt(index);
    }

    private static String title(MainActivity main, int index) {
        return ((TextView) tab(main, index).findViewById(R.id.tab_strip_title)).getText().toString();
    }

    private static TextView badge(MainActivity main, int index) {
        return tab(main, index).findViewById(R.id.tab_strip_unread);
    }

    /**
     * Returns the first currently attached fragment of the given type, or null when none is
     * attached, so the tests can tell whether a tab's content has been created yet.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void teacherMainScreenLoadsTabsWhenCurrentAndShowsBadges() {
        signIn("wangfang", "wf123456");
        MainActivity main = openMain(null);

        ViewGroup strip = main.findViewById(R.id.main_tab_strip);
        // Five tab views match the teacher layout with both apps tabs, and the titles that follow
        // are in the same order as configure's pairs.
        assertEquals(5, ((ViewGroup) strip.getChildAt(0)).getChildCount());
        assertEquals(Arrays.asList("消息", "通讯录", "管理", "教学", "我的"),
                Arrays.asList(title(main, 0), title(main, 1), title(main, 2), title(main, 3), title(main, 4)));
        assertNotNull(((ImageView) tab(main, 3).findViewById(R.id.tab_strip_icon)).getDrawable());
        assertTrue(tab(main, 0).isSelected());

        // the messages tab is current: its layout and the recent list are there, the contacts are not yet
        assertNotNull(find(main, RecentContactsFragment.class));
        assertNull(find(main, ContactsFragment.class));

        // Clicking the strip view of tab 1 must also move the pager, which the following
        // assertions check through getCurrentItem and the selected state.
        tab(main, 1).performClick();
        idle(200);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_tab_pager)).getCurrentItem());
        assertTrue(tab(main, 1).isSelected());
        assertNotNull(find(main, ContactsFragment.class));
        // A teacher's contacts tab shows the search bar; the student test below expects it to be
        // gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_bar).getVisibility());

        // unread counts reach the tab badges through ReminderManager, capped by ReminderSettings
        ReminderManager.getInstance().updateSessionUnreadNum(120);
        assertEquals(View.VISIBLE, badge(main, 0).getVisibility());
        assertEquals("99", badge(main, 0).getText().toString());
        ReminderManager.getInstance().updateSessionUnreadNum(0);
        assertEquals(View.GONE, badge(main, 0).getVisibility());
    }

    @Test
    public void notificationMessageOpensItsConversation() {
        signIn("wangfang", "wf123456");
        // An empty P2P message addressed to qs_t_lijun is handed in as the notification content,
        // and opening the main screen is expected to start the chat for that account directly.
        Intent extras = new Intent().putExtra(MainActivity.EXTRA_NOTIFY_CONTENT,
                MessageBuilder.createEmptyMessage("qs_t_lijun", SessionTypeEnum.P2P, 0));
        openMain(extras);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("qs_t_lijun", chat.getStringExtra(MessageActivity.EXTRA_SESSION_ID));
    }

    @Test
    public void messagesTabListsConversationsAndOpensOne() {
        signIn("wangfang", "wf123456");
        ((MsgCore) NIMClient.getService(MsgService.class))
                .deliverText("qs_t_lijun", "qs_t_wangfang", SessionTypeEnum.P2P, "明天开会");
        final MainActivity main = openMain(null);
        final ListView list = main.findViewById(com.netease.nim.uikit.R.id.nim_recent_list);
        // Both the single row and the visible badge are awaited, because they may not appear at
        // the same moment.
        waitFor(() -> list.getAdapter().getCount() == 1 && badge(main, 0).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(main, 0).getText().toString());

        clearStarted();
        // Clicking the only conversation row opens MessageActivity with the other party's account
        // as the session id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("qs_t_lijun", chat.getStringExtra(MessageActivity.EXTRA_SESSION_ID));
    }

    /**
     * Maps contact rows to display names and keeps every other adapter item, such as the FuncItem
     * function rows, as it is, so names and function rows can be checked in one list.
     */
    private static List<Object> contactRows(MainActivity main) {
        final ListView list = main.findViewById(com.netease.nim.uikit.R.id.contact_list_view);
        List<Object> rows = new ArrayList<>();
        // The adapter is checked on every pass, so the method returns an empty list while the list
        // has no adapter yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof ContactItem ? ((ContactItem) item).getContact().getDisplayName() : item);
        }
        return rows;
    }

    @Test
    public void contactsTabShowsRowsAndImportantContacts() {
        signIn("lijun", "lj123456");
        final MainActivity main = openMain(null);
        tab(main, 1).performClick();
        // Waits for a known contact name, which means the function rows and the contacts have both
        // been loaded.
        waitFor(() -> contactRows(main).contains("赵敏"));
        List<Object> rows = contactRows(main);
        assertEquals(Arrays.<Object>asList(ContactListShellFragment.FuncItem.ADVANCED_TEAM,
                ContactListShellFragment.FuncItem.MY_SCHOOL, ContactListShellFragment.FuncItem.MY_CLASS,
                ContactListShellFragment.FuncItem.IMPORTANT_CONTACT), rows.subList(0, 4));
        assertTrue(rows.contains("王芳"));

        // the group chats row opens the group chat list
        clearStarted();
        ListView list = main.findViewById(com.netease.nim.uikit.R.id.contact_list_view);
        // No row view is passed, so this relies on the click being handled by position; position 0
        // is the group chats row.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(TeamListActivity.class.getName(), next.getComponent().getClassName());

        // the important contacts row, reused for the group chats row, shows that row's label
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(3, null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_func_name).getVisibility());
    }

    @Test
    public void studentContactsTabHasNoSearchBarAndShowsMyTeachers() {
        signIn("liuyang", "ly123456");
        final MainActivity main = openMain(null);
        tab(main, 1).performClick();
        // Four rows means at least the function rows are present before the student layout is
        // checked.
        waitFor(() -> contactRows(main).size() >= 4);
        assertEquals(View.GONE, main.findViewById(R.id.search_bar).getVisibility());
        // For a student, the second function row is the my-teachers entry, where a teacher has
        // MY_SCHOOL.
        assertEquals(ContactListShellFragment.FuncItem.MY_TEACHER, contactRows(main).get(1));
    }

    @Test
    public void groupChatListShowsCreatedTeamAndOpensIt() {
        signIn("wangfang", "wf123456");
        MainActivity main = openMain(null);
        // Creates a group named "教研组" with two other accounts from this signed-in account, so the
        // group list below should hold exactly this one group.
        TeamCreateHelper.createAdvancedTeamWithName(main, Arrays.asList("qs_t_lijun", "qs_t_zhaomin"), "教研组");
        idle(200);
        clearStarted();

        TeamListActivity.start(main, TeamListActivity.ADVANCED_TEAM);
        // launchNext is expected to bring up the activity that start just requested.
        TeamListActivity teams = (TeamListActivity) launchNext();
        final ListView list = teams.findViewById(R.id.team_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("教研组", ((TextView) row.findViewById(R.id.team_list_item_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The default of -1 makes a missing session type fail the comparison with the Team value.
        assertEquals(SessionTypeEnum.Team.getValue(), chat.getIntExtra(MessageActivity.EXTRA_SESSION_TYPE, -1));
    }
}
