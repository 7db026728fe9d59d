package com.vallevia.idealschool.contact;

import android.content.Intent;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13, 14 and 16: the contact screens, each opening the profile through the app's contact listener. */
public class ContactScreensTest extends SignedInTest {

    static int contact(ListView list, String account) {
        return row(list, o -> o instanceof ContactItem && account.equals(((ContactItem) o).getContact().getContactId()));
    }

    static int dept(ListView list, String name) {
        return row(list, o -> o instanceof DepartmentNode && name.equals(((DepartmentNode) o).name));
    }

    static int classRow(ListView list, String name) {
        return row(list, o -> o instanceof ClassNode && name.equals(((ClassNode) o).SchoolItem.class_name));
    }

    /** Accounts of the contact rows in list order, each with its row type. */
    static List<String> contacts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof ContactItem) {
                ContactItem c = (ContactItem) o;
                out.add(c.getItemType() + ":" + c.getContact().getContactId() + ":" + c.getContact().getDisplayName());
            }
        }
        return out;
    }

    static void opensProfileOf(android.app.Activity from, String account) {
        Intent profile = shadowOf(from).getNextStartedActivity();
        assertEquals(NewUserProfileSettingActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(account, profile.getStringExtra("account"));
    }

    @Test
    public void schoolDirectoryDrillsDownAndOpensAProfile() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        NewContactsActivity.start(host, "qs_root");
        NewContactsActivity screen = open(NewContactsActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        dept(list, "校长办公室");
        click(list, dept(list, "教务处"));
        waitUntil(() -> list.getAdapter().getCount() > 0 && ((ListView) list).getAdapter().getItem(0) instanceof DepartmentNode
                && ((DepartmentNode) list.getAdapter().getItem(0)).pid.equals("qs_teach"));
        assertEquals("教务处", screen.getTitle().toString());
        click(list, dept(list, "数学组"));
        waitUntil(() -> contacts(list).contains("1:qs_t_lijun:李军"));
        assertTrue(contacts(list).contains("1:qs_t_chenhao:陈浩"));
        click(list, contact(list, "qs_t_lijun"));
        opensProfileOf(screen, "qs_t_lijun");
        // back walks up to the parent department, then to the root, then closes
        screen.onBackPressed();
        waitUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof DepartmentNode
                && ((DepartmentNode) list.getAdapter().getItem(0)).name.equals("数学组"));
    }

    @Test
    public void myClassesOfATeacherListLeadAndTaughtClassesAndTheirMembers() {
        signIn("lijun", "lj123456");
        NewContactsClassesActivity.start(host);
        NewContactsClassesActivity screen = open(NewContactsClassesActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        int lead = classRow(list, "初一（1）班");
        assertEquals(13, ((ClassNode) list.getAdapter().getItem(lead)).getItemType());
        assertEquals(14, ((ClassNode) list.getAdapter().getItem(classRow(list, "初一（2）班"))).getItemType());
        assertTrue(lead < classRow(list, "初一（2）班"));
        click(list, lead);
        waitUntil(() -> contacts(list).contains("1:qs_s_liuyang:刘洋"));
        assertTrue(contacts(list).contains("1:qs_s_sunli:孙丽"));
        assertEquals("初一（1）班", screen.getTitle().toString());
        click(list, contact(list, "qs_s_sunli"));
        opensProfileOf(screen, "qs_s_sunli");
    }

    @Test
    public void myClassOfAStudentIsTheOwnClass() {
        signIn("zhoujie", "zj123456");
        NewContactsClassesActivity.start(host);
        NewContactsClassesActivity screen = open(NewContactsClassesActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.group_list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        int own = classRow(list, "初一（2）班");
        assertEquals(15, ((ClassNode) list.getAdapter().getItem(own)).getItemType());
        click(list, own);
        waitUntil(() -> contacts(list).contains("1:qs_s_wuting:吴婷"));
    }

    @Test
    public void myTeachersShowTheLeadTeacherFirst() {
        signIn("liuyang", "ly123456");
        TeacherActivity.start(host);
        TeacherActivity screen = open(TeacherActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.group_list);
        waitUntil(() -> contacts(list).size() == 3);
        List<String> rows = contacts(list);
        assertEquals("11:qs_t_lijun:李军", rows.get(0));
        assertTrue(rows.contains("12:qs_t_zhaomin:赵敏"));
        assertTrue(rows.contains("12:qs_t_chenhao:陈浩"));
        // the lead row shows its label
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.border_text).getVisibility());
        click(list, contact(list, "qs_t_zhaomin"));
        opensProfileOf(screen, "qs_t_zhaomin");
    }

    @Test
    public void searchListsTheLoadedPeopleWhoseNameMatches() {
        signIn("wangfang", "wf123456");
        loadDepartments();
        SearchContactActivity.start(host);
        SearchContactActivity screen = open(SearchContactActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.group_list);
        EditText box = screen.findViewById(R.id.searchText);
        box.setText("李");
        waitUntil(() -> contacts(list).size() == 1);
        assertEquals("1:qs_t_lijun:李军", contacts(list).get(0));
        box.setText("");
        waitUntil(() -> contacts(list).isEmpty());
        box.setText("赵");
        waitUntil(() -> contacts(list).size() == 1);
        click(list, contact(list, "qs_t_zhaomin"));
        opensProfileOf(screen, "qs_t_zhaomin");
    }
}
