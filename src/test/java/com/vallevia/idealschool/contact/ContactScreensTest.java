/*
 * Exercises the contact browsing screens: the school directory, a user's classes, a student's
 * teachers and name search. It also holds static helpers that ContactPickerTest reuses. The
 * finders locate a row by model type and key, ContactItem account, DepartmentNode name or
 * ClassNode class name. contacts flattens contact rows into "type:account:name" strings so whole
 * lists can be compared. Each test signs in, opens a screen from host, waits for asynchronous
 * loads, then taps a person and checks that the profile screen was started for that account.
 */
package com.vallevia.idealschool.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.SignedInTest;
import com.vallevia.idealschool.contact.activity.NewContactsActivity;
import com.vallevia.idealschool.contact.activity.NewContactsClassesActivity;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.contact.activity.SearchContactActivity;
import com.vallevia.idealschool.contact.activity.TeacherActivity;
import com.vallevia.idealschool.contact.model.ClassNode;
import com.vallevia.idealschool.contact.model.DepartmentNode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact screens; a person opens the profile through the app's contact listener. */
public class ContactScreensTest extends SignedInTest {

    /**
     * Matches a row by contact id rather than shown name. Callers test the result with ">= 0" to
     * learn whether a row is present, so a miss comes back negative.
     */
    static int contact(ListView list, String account) {
        return row(list, o -> o instanceof ContactItem && account.equals(((ContactItem) o).getContact().getContactId()));
    }

    static int dept(ListView list, String name) {
        return row(list, o -> o instanceof DepartmentNode && name.equals(((DepartmentNode) o).name));
    }

    /**
     * Compares against the class name held in the node's classItem, not the row's text.
     */
    static int classRow(ListView list, String name) {
        return row(list, o -> o instanceof ClassNode && name.equals(((ClassNode) o).classItem.class_name));
    }

    static Object item(ListView list, int position) {
        return list.getAdapter().getItem(position);
    }

    /** The contact rows in list order as "type:account:shown name". */
    static List<String> contacts(ListView list) {
        // Walks every adapter item and keeps only ContactItem rows, so department or class nodes
        // in the same list are skipped. For example, a teacher row comes out as "1:qs_t_lijun:李军",
        // and the leading number is the item's type.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i) instanceof ContactItem) {
                ContactItem c = (ContactItem) item(list, i);
                out.add(c.getItemType() + ":" + c.getContact().getContactId() + ":" + c.getContact().getDisplayName());
            }
        }
        return out;
    }

    /** Opens the class row and goes back before its members arrive: the late answer finds no open class. */
    static void backBeforeTheMembers(Activity screen, ListView list, int row) {
        // The click passes a null view, with the row number as both position and id, so no row
        // view has to be laid out first.
        list.performItemClick(null, row, row);
        sleep(300); // the request is out; its answer waits on the main looper
        // Going back while the member request is still pending, then settling, lets the late
        // answer arrive on the class list. The assertion checks that the class rows are still what
        // the list shows.
        screen.onBackPressed();
        settle();
        assertTrue(classRow(list, "初一（1）班") >= 0);
    }

    static void opensProfileOf(Activity from, String account) {
        // Consumes the next plain start, so each call checks the most recent start that no earlier
        // assertion has read.
        Intent profile = shadowOf(from).getNextStartedActivity();
        assertEquals(NewUserProfileSettingActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(account, profile.getStringExtra("account"));
    }

    /**
     * True only once the first row is a DepartmentNode whose parent id matches. The tests use this
     * to tell that a given level has finished loading.
     */
    private static boolean firstDeptUnder(ListView list, String pid) {
        return list.getAdapter().getCount() > 0 && item(list, 0) instanceof DepartmentNode && pid.equals(((DepartmentNode) item(list, 0)).pid);
    }

    @Test
    public void schoolDirectoryDrillsDownAndOpensAProfile() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        NewContactsActivity.start(host, "qs_root");
        NewContactsActivity screen = next(host, NewContactsActivity.class);
        ListView list = screen.findViewById(R.id.group_list);
        // Departments must be loaded first, and each level arrives asynchronously, so every
        // drill-down waits on the new parent id.
        waitUntil(() -> firstDeptUnder(list, "qs_root"));
        dept(list, "校长办公室");
        click(list, dept(list, "教务处"));
        waitUntil(() -> firstDeptUnder(list, "qs_teach"));
        assertEquals("教务处", screen.getTitle().toString());
        click(list, dept(list, "数学组"));
        // Opening a leaf department lists its people as ContactItem rows after the
        // sub-departments, so the test waits for a known member.
        waitUntil(() -> contacts(list).contains("1:qs_t_lijun:李军"));
        assertTrue(contacts(list).contains("1:qs_t_chenhao:陈浩"));
        click(list, contact(list, "qs_t_lijun"));
        opensProfileOf(screen, "qs_t_lijun");
        // back walks up one level
        screen.onBackPressed();
        waitUntil(() -> firstDeptUnder(list, "qs_teach"));
    }

    /**
     * The same screen serves two accounts, and each shows a different set of classes with
     * different item types.
     */
    @Test
    public void myClassesOfATeacherAndOfAStudent() {
        signIn("lijun", "lj123456");
        NewContactsClassesActivity.start(host);
        NewContactsClassesActivity screen = next(host, NewContactsClassesActivity.class);
        ListView list = screen.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        int lead = classRow(list, "初一（1）班");
        assertEquals(13, ((ClassNode) item(list, lead)).getItemType());
        assertEquals(14, ((ClassNode) item(list, classRow(list, "初一（2）班"))).getItemType());
        // The class with item type 13 must be listed before the one with type 14.
        assertTrue(lead < classRow(list, "初一（2）班"));
        backBeforeTheMembers(screen, list, lead);
        click(list, lead);
        waitUntil(() -> contacts(list).contains("1:qs_s_liuyang:刘洋"));
        assertTrue(contacts(list).contains("1:qs_s_sunli:孙丽"));
        assertEquals("初一（1）班", screen.getTitle().toString());
        click(list, contact(list, "qs_s_sunli"));
        opensProfileOf(screen, "qs_s_sunli");

        // Signing in again within the test changes the account, and the new account sees a single
        // class of type 15 with its own members.
        signIn("zhoujie", "zj123456");
        NewContactsClassesActivity.start(host);
        ListView own = next(host, NewContactsClassesActivity.class).findViewById(R.id.group_list);
        waitUntil(() -> own.getAdapter().getCount() == 1);
        assertEquals(15, ((ClassNode) item(own, 0)).getItemType());
        click(own, 0);
        waitUntil(() -> contacts(own).contains("1:qs_s_wuting:吴婷"));
    }

    @Test
    public void myTeachersShowTheLeadTeacherFirst() {
        signIn("liuyang", "ly123456");
        TeacherActivity.start(host);
        TeacherActivity screen = next(host, TeacherActivity.class);
        ListView list = screen.findViewById(R.id.group_list);
        // The teacher list loads asynchronously; three rows are expected, and the type-11 teacher
        // must come first.
        waitUntil(() -> contacts(list).size() == 3);
        assertEquals("11:qs_t_lijun:李军", contacts(list).get(0));
        assertTrue(contacts(list).contains("12:qs_t_zhaomin:赵敏") && contacts(list).contains("12:qs_t_chenhao:陈浩"));
        // Only the first row is checked for a visible border_text.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.border_text).getVisibility());
        click(list, contact(list, "qs_t_zhaomin"));
        opensProfileOf(screen, "qs_t_zhaomin");
    }

    /**
     * Search matches only people already loaded, which is why the departments are loaded before
     * the search screen opens.
     */
    @Test
    public void searchListsTheLoadedPeopleWhoseNameMatches() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        SearchContactActivity.start(host);
        SearchContactActivity screen = next(host, SearchContactActivity.class);
        ListView list = screen.findViewById(R.id.group_list);
        EditText box = screen.findViewById(R.id.searchText);
        box.setText("李");
        waitUntil(() -> contacts(list).size() == 1);
        assertEquals("1:qs_t_lijun:李军", contacts(list).get(0));
        // An empty query clears the results instead of listing everyone.
        box.setText("");
        waitUntil(() -> contacts(list).isEmpty());
        box.setText("赵");
        waitUntil(() -> contacts(list).size() == 1);
        click(list, contact(list, "qs_t_zhaomin"));
        opensProfileOf(screen, "qs_t_zhaomin");
    }
}
