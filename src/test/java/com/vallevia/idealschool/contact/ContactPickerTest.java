/*
 * Drives the app's contact pickers under Robolectric and checks what each picker hands back. Each
 * test starts a picker from a screen or from NimUIKit.startContactSelector, then follows the
 * for-result intent into NewAllSelectActivity and on into the department, class or search picker
 * beneath it. Along the way it checks the selected-count label as rows are tapped, then confirms
 * and reads the result: an account list under RESULT_DATA, a JSON string under RESULT_DATA_EX, or
 * a department JSON under RESULT_DEPT_EX. The class test changes shared state,
 * SelectArrayManager's maxnum and G.API.URL_API_BASE, and restores the base URL before its last
 * confirm. Row positions come from ContactScreensTest's static finders.
 */
package com.vallevia.idealschool.contact;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.contact.activity.NewAllSelectActivity;
import com.vallevia.idealschool.contact.activity.NewClassSelectActivity;
import com.vallevia.idealschool.contact.activity.NewContactsActivity;
import com.vallevia.idealschool.contact.activity.NewContactsSelectActivity;
import com.vallevia.idealschool.contact.activity.NewDeptmentSelectActivity;
import com.vallevia.idealschool.contact.activity.SearchContactActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.AllSelectNode;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.vallevia.idealschool.contact.ContactScreensTest.backBeforeTheMembers;
import static com.vallevia.idealschool.contact.ContactScreensTest.classRow;
import static com.vallevia.idealschool.contact.ContactScreensTest.contact;
import static com.vallevia.idealschool.contact.ContactScreensTest.contacts;
import static com.vallevia.idealschool.contact.ContactScreensTest.dept;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact and department pickers and what SelectArrayManager returns per request code. */
public class ContactPickerTest extends SignedInTest {

    /**
     * Builds a plain UIKit option with only a title and a limit of 50, which is why the class and
     * teacher pickers show "n/50". A test can narrow the limit after building it, as the search
     * test does by setting it to 2.
     */
    private static ContactSelectActivity.Option buddyOption(String title) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = title;
        option.maxSelectNum = 50;
        return option;
    }

    /** Opens the selector the caller started for a result with this request code. */
    private static NewAllSelectActivity selector(Activity caller, int requestCode) {
        // Takes the next recorded for-result start from the caller's shadow, which consumes that
        // entry. A test fails here if the caller's most recent unchecked start was not
        // NewAllSelectActivity or used another request code. The selector is then opened from that
        // same intent, so it sees the caller's extras.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(NewAllSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return open(NewAllSelectActivity.class, started.intent);
    }

    /**
     * In the contact pickers the label reads "picked/limit". In the department picker it holds the
     * picked department's name instead, and it is empty while nothing is picked.
     */
    private static String count(Activity screen) {
        return text(screen, R.id.tv_selectedCount);
    }

    /**
     * Lets pending work run after the tap, so a toast, a result or a finish can be asserted on the
     * very next line.
     */
    private static void confirm(Activity screen) {
        ((Button) screen.findViewById(R.id.btnSelect)).performClick();
        settle();
    }

    /**
     * The directory's own menu item starts the selector with request code 2, and its limit shows
     * as 200. Trace: the 数学组 check box picks its two people, giving "2/200". The all-select row
     * adds the one person left, giving "3/200". Opening 数学组 and tapping qs_t_lijun removes him,
     * giving "2/200". The result then lists the two remaining accounts in pick order, and both the
     * root selector and the picker finish.
     */
    @Test
    public void departmentTreePickReturnsTheAccounts() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        NewContactsActivity.start(host, "qs_root");
        NewContactsActivity directory = next(host, NewContactsActivity.class);
        // the directory's own start: the UIKit selector with a BUDDY option reaches the app's listener
        directory.onOptionsItemSelected(new RoboMenuItem(R.id.create_advance_team));
        NewAllSelectActivity all = selector(directory, 2);
        ListView roots = all.findViewById(R.id.group_list);
        waitUntil(() -> roots.getAdapter().getCount() == 2);
        click(roots, 0);
        NewContactsSelectActivity picker = next(all, NewContactsSelectActivity.class);
        ListView list = picker.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        click(list, dept(list, "教务处"));
        // The list reloads in place, so the wait keys on the first node's id being qs_teach.
        // Without it, the next lookups could read rows from the level above.
        waitUntil(() -> list.getAdapter().getCount() > 0 && ((AllSelectNode) list.getAdapter().getItem(0)).id.equals("qs_teach"));
        // a department's check box picks its people, the all-select row the rest, a person row toggles one
        list.getAdapter().getView(dept(list, "数学组"), null, list).findViewById(R.id.select_view).performClick();
        assertEquals("2/200", count(picker));
        click(list, 0);
        assertEquals("3/200", count(picker));
        click(list, dept(list, "数学组"));
        waitUntil(() -> contacts(list).size() == 2);
        click(list, contact(list, "qs_t_lijun"));
        assertEquals("2/200", count(picker));
        confirm(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
        assertEquals(Arrays.asList("qs_t_chenhao", "qs_t_zhaomin"), shadowOf(all).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
        assertTrue(all.isFinishing() && picker.isFinishing());
    }

    /**
     * The limit is narrowed to 2 here, so the next step can show the limit at work.
     */
    @Test
    public void searchFromThePickerAddsToTheSelection() {
        signIn("wangfang", "wf123456");
        ContactSelectActivity.Option option = buddyOption("邀请成员");
        option.maxSelectNum = 2;
        NimUIKit.startContactSelector(host, option, 2);
        NewAllSelectActivity all = selector(host, 2);
        click(all.findViewById(R.id.group_list), 0);
        NewContactsSelectActivity picker = next(all, NewContactsSelectActivity.class);
        ListView list = picker.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // the all-select row of the school's four keeps to the limit, as a single tap does
        click(list, 0);
        assertEquals("最多选择2人", ShadowToast.getTextOfLatestToast());
        assertEquals("0/2", count(picker));
        click(list, dept(list, "校长办公室"));
        waitUntil(() -> contacts(list).size() == 1);
        click(list, contact(list, "qs_t_wangfang"));
        // The search screen works on the picker's own selection. One pick made there brings the
        // count to "2/2", and confirming from search returns both accounts to the root selector in
        // pick order.
        picker.findViewById(R.id.btn_search).performClick();
        SearchContactActivity search = next(picker, SearchContactActivity.class);
        ListView found = search.findViewById(R.id.group_list);
        ((TextView) search.findViewById(R.id.searchText)).setText("陈");
        waitUntil(() -> contacts(found).size() == 1);
        // in multi mode a tap picks, and confirming returns the whole selection
        click(found, contact(found, "qs_t_chenhao"));
        assertFalse(search.isFinishing());
        assertEquals("2/2", count(search));
        confirm(search);
        assertEquals(Arrays.asList("qs_t_wangfang", "qs_t_chenhao"), shadowOf(all).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
        assertTrue(search.isFinishing() && picker.isFinishing());
    }

    /**
     * Request code 1 makes the root selector answer with a JSON string of user details under
     * RESULT_DATA_EX rather than an account list. It fetches those details from the server at
     * confirm time.
     */
    @Test
    public void classPickWithRequestCode1ReturnsTheUsersFromTheServer() {
        signIn("lijun", "lj123456");
        NimUIKit.startContactSelector(host, buddyOption("创建群聊"), 1);
        NewAllSelectActivity all = selector(host, 1);
        ListView roots = all.findViewById(R.id.group_list);
        waitUntil(() -> roots.getAdapter().getCount() == 2);
        click(roots, 1);
        NewClassSelectActivity classes = next(all, NewClassSelectActivity.class);
        ListView list = classes.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Leaves and reopens the class before its members load, so the later tap must still load
        // the members normally.
        backBeforeTheMembers(classes, list, classRow(list, "初一（1）班"));
        click(list, classRow(list, "初一（1）班"));
        waitUntil(() -> contacts(list).size() == 2);
        click(list, contact(list, "qs_s_liuyang"));
        click(list, contact(list, "qs_s_sunli"));
        assertEquals("2/50", count(classes));
        // over the limit the manager refuses with a toast and returns nothing
        SelectArrayManager.getInstance().maxnum = 1;
        confirm(classes);
        assertEquals("最多选择1人", ShadowToast.getTextOfLatestToast());
        assertFalse(all.isFinishing());
        // Tapping a picked person again unpicks them, leaving only one account for the server
        // lookups below.
        click(list, contact(list, "qs_s_sunli"));
        // an error status from the server returns nothing
        String base = G.API.URL_API_BASE;
        G.API.URL_API_BASE = base + "none/";
        confirm(classes);
        waitForToast("获取用户信息失败");
        assertFalse(all.isFinishing());
        G.API.URL_API_BASE = base;
        // The server answer arrives asynchronously, so the test waits for the finish instead of
        // asserting at once.
        confirm(classes);
        waitUntil(all::isFinishing);
        String json = shadowOf(all).getResultIntent().getStringExtra("RESULT_DATA_EX");
        assertTrue(json, json.contains("qs_s_liuyang") && json.contains("刘洋") && !json.contains("qs_s_sunli"));
        // After a successful return the manager's limit reads 0 again, so the value set above does
        // not carry into later picks.
        assertEquals(0, SelectArrayManager.getInstance().maxnum);
    }

    /**
     * A TEAM option never reaches NewAllSelectActivity and goes to the UIKit's
     * ContactSelectActivity. Reading that start consumes it, so the later selector() call sees
     * only the BUDDY start. On the BUDDY path, root row 0 opens NewClassSelectActivity directly
     * with three contacts.
     */
    @Test
    public void studentPicksATeacherAndOtherTypesGoToTheUIKit() {
        signIn("liuyang", "ly123456");
        // other option types go to the UIKit's own selector
        ContactSelectActivity.Option team = buddyOption("群");
        team.type = ContactSelectActivity.ContactSelectType.TEAM;
        NimUIKit.startContactSelector(host, team, 5);
        assertEquals(ContactSelectActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        NimUIKit.startContactSelector(host, buddyOption("邀请成员"), 2);
        NewAllSelectActivity all = selector(host, 2);
        ListView roots = all.findViewById(R.id.group_list);
        waitUntil(() -> roots.getAdapter().getCount() == 2);
        click(roots, 0);
        NewClassSelectActivity teachers = next(all, NewClassSelectActivity.class);
        ListView list = teachers.findViewById(R.id.group_list);
        waitUntil(() -> contacts(list).size() == 3);
        assertEquals("11:qs_t_lijun:李军", contacts(list).get(0));
        click(list, contact(list, "qs_t_zhaomin"));
        assertEquals("1/50", count(teachers));
        confirm(teachers);
        assertEquals(Arrays.asList("qs_t_zhaomin"), shadowOf(all).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
    }

    /**
     * The department picker is started directly, not through the root selector. Its result is
     * therefore read from the picker itself.
     */
    @Test
    public void departmentPickerReturnsThePickedDepartment() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        // an earlier invitation to a team with wangfang left her office a default department
        NimUIKit.startContactSelector(host, TeamHelper.getCreateContactSelectOption(new ArrayList<>(Arrays.asList("qs_t_wangfang")), 3), 0);
        // Drops the start left by the team invitation, so next(host, ...) reaches the department
        // picker.
        clearStarted();
        NewDeptmentSelectActivity.start(host, buddyOption("部门"), "qs_root");
        NewDeptmentSelectActivity picker = next(host, NewDeptmentSelectActivity.class);
        ListView list = picker.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Toggling the office's check box leaves no department shown as picked, so the label stays
        // empty.
        list.getAdapter().getView(dept(list, "校长办公室"), null, list).findViewById(R.id.select_view).performClick();
        assertEquals("", count(picker));
        assertEquals("青山实验中学", picker.getTitle().toString());
        click(list, dept(list, "教务处"));
        waitUntil(() -> list.getAdapter().getCount() == 2 && dept(list, "数学组") >= 0);
        click(list, dept(list, "数学组"));
        // Opening a department with no children shows a toast instead of loading a new level.
        assertEquals("该部门没有子部门", ShadowToast.getTextOfLatestToast());
        // the check box of a row picks that department
        list.getAdapter().getView(dept(list, "语文组"), null, list).findViewById(R.id.select_view).performClick();
        // Checking a row's box picks that department. Its name fills the label and enables the
        // select button.
        assertEquals("语文组", count(picker));
        assertTrue(picker.findViewById(R.id.btnSelect).isEnabled());
        confirm(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String json = shadowOf(picker).getResultIntent().getStringExtra("RESULT_DEPT_EX");
        assertTrue(json, json.contains("\"id\":\"qs_chinese\"") && json.contains("语文组"));
        assertTrue(picker.isFinishing());
    }
}
