/*
 * Shows one level of a department tree as a list: child departments first, then a label row, then
 * the department's members as contacts. The department map and the root id live in the
 * SelectArrayManager singleton. currentDept names the level on screen, and each adapter.load(true)
 * asks DeptContactDataProvider to rebuild the rows from it. Tapping a department that has members
 * moves down one level. Back moves up through pid until the root id is reached, and tapping a
 * person passes its account id to the UI kit's contact event listener.
 */
package com.vallevia.idealschool.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.vallevia.idealschool.contact.viewholder.DepartmentNodeHolder;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.TenLabelHolder;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class NewContactsActivity extends UI implements AdapterView.OnItemClickListener {
    public static final String TAG = "NewContactsActivity";
    /**
     * Request code passed with the contact selector that the create-team menu item starts.
     */
    private static final int REQUEST_CODE_ADVANCED = 2;
    private ListView lvContacts;
    private TextView tv_empty;
    private ContactDataAdapter adapter;

    School school = null;

    /**
     * The department whose children and members are listed; every load reads it, so it must be set
     * before adapter.load runs. It is always looked up by id in SelectArrayManager's department
     * map.
     */
    DepartmentNode currentDept = null;

    /**
     * Child department nodes of currentDept; provide() clears and refills this list on each load
     * before copying it into the result.
     */
    List<AbsContactItem> currentNodes = new ArrayList<>();
    DeptContactDataProvider provider = new DeptContactDataProvider();

    /**
     * Opens the screen on the department whose id is passed as the "dpid" extra; onCreate reads
     * that extra back to pick the first level shown.
     */
    public static final void start(Context context, String dpid) {
        Intent intent = new Intent();
        intent.putExtra("dpid", dpid);
        intent.setClass(context, NewContactsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts);

        // The stored school only feeds the toolbar title; when it is absent or its name is empty,
        // the fixed default title is used.
        if (Preferences.getDSSchoolInfo() != null)
            school = Preferences.getDSSchoolInfo();

        // 初始化ToolBar
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = school == null || TextUtils.isEmpty(school.name) ? "我的校园" : school.name;
        options.isNeedNavigate = true;
        setToolBar(R.id.toolbar, options);

        String dpid = getIntent().getStringExtra("dpid");
        // Sets the starting level before the first adapter.load below, which reads currentDept
        // through the provider.
        currentDept = SelectArrayManager.getInstance().departments.get(dpid);

        tv_empty = findView(R.id.tv_empty);
        tv_empty.setVisibility(View.GONE);

        lvContacts = (ListView) findViewById(R.id.group_list);
        // The adapter takes its rows from provider and groups them with GroupStrategy; all three
        // hooks are empty, so loads show no progress dialog and tv_empty stays hidden.
        adapter = new ContactDataAdapter(this, new GroupStrategy(), provider) {

            @Override
            protected void onPreReady() {

            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {

            }
        };
        // Each row type the provider emits needs a holder: type 6 rows are the department nodes,
        // type 1 rows are the ContactItems built with type 1, and type -1 is kept ungrouped by
        // GroupStrategy just like type 6.
        adapter.addViewHolder(6, DepartmentNodeHolder.class);
        adapter.addViewHolder(-1, TenLabelHolder.class);
        adapter.addViewHolder(1, ContactHolder.class);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard.
                NewContactsActivity.this.showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter.load(true);

        // btnSearch starts null on each new activity, so this block wires the search button on
        // every onCreate and opens SearchContactActivity on tap.
        if (btnSearch == null) {
            btnSearch = (Button) findView(R.id.btn_search);  // 搜索
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchContactActivity.start(NewContactsActivity.this);
                }
            });
        }
    }

    Button btnSearch;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // At the root department (the id held as SelectArrayManager's dpid), Back leaves the
        // screen. Otherwise it steps to the parent named by currentDept.pid, retitles and reloads.
        // For example, from root → A → B, Back from B shows A, Back from A shows root, and the
        // next Back closes the screen.
        if (currentDept.id.equals(SelectArrayManager.getInstance().dpid)) {
            super.onBackPressed();
        } else {
            currentDept = SelectArrayManager.getInstance().departments.get(currentDept.pid);
            setTitle(currentDept.name);
            adapter.load(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the UI kit contact selector with the team-creation options built with a limit
        // argument of 200, returning under REQUEST_CODE_ADVANCED.
        if (item.getItemId() == R.id.create_advance_team) {
            NimUIKit.startContactSelector(NewContactsActivity.this, TeamHelper.getCreateContactSelectOption(null, 200), REQUEST_CODE_ADVANCED);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Type 1 rows are people and type 6 rows are departments; any other type, such as the
        // label row, does nothing on click.
        int type = item.getItemType();
        if (type == 1) {
            if (item instanceof ContactItem && NimUIKitImpl.getContactEventListener() != null) {
                NimUIKitImpl.getContactEventListener().onItemClick(this, ((ContactItem) item).getContact().getContactId());
            }
        }
        if (type == 6) {
            // A department node reporting headcount 0 only shows a toast, so drilling down enters
            // only departments that report members.
            if (((DepartmentNode) item).headcount == 0) {
                Toast.makeText(this, "该部门没有联系人", Toast.LENGTH_SHORT).show();
            } else {
                refreshCurrentDeptNodesAndUserNodesByPID(((DepartmentNode) item).id);
            }
        }
    }

    /**
     * The argument is the id of the department to open; it becomes currentDept, the list scrolls
     * to the top and then reloads.
     */
    private void refreshCurrentDeptNodesAndUserNodesByPID(String pid) {
        currentDept = SelectArrayManager.getInstance().departments.get(pid);

        lvContacts.setSelection(0);
        adapter.load(true);
    }

    public class DeptContactDataProvider implements IContactDataProvider {

        @Override
        public List<AbsContactItem> provide(final TextQuery query) {
            List<AbsContactItem> contacts = new ArrayList<>();
            currentNodes.clear();
            try {
                // Children are resolved by id in the department map, in childDeps order.
                for (String child : currentDept.childDeps) {
                    currentNodes.add(SelectArrayManager.getInstance().departments.get(child));
                }
                contacts.addAll(currentNodes);

                // The label sits between departments and people. It is added only when child
                // departments exist and is removed below when no people were found, so it shows
                // only between two non-empty sections.
                LabelItem label = new LabelItem("");
                if (currentNodes.size() > 0)
                    contacts.add(label);

                // The title update is posted to the activity's handler rather than made inside
                // provide; departments whose pid is "1" keep the current title.
                if (currentDept != null && !currentDept.pid.equals("1")) {
                    NewContactsActivity.this.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            setTitle(currentDept.name);
                        }
                    });
                }

                List<AbsContactItem> peopleItems = new ArrayList<>();
                if (currentDept.peoples.size() > 0) {
                    // Each returned NimUserInfo becomes a type-1 ContactItem, in the order the
                    // service returns them.
                    List<NimUserInfo> users = NIMClient.getService(UserService.class).getUserInfoList(currentDept.peoples);
                    for (NimUserInfo u : users) {
                        peopleItems.add(new ContactItem(ContactHelper.makeContactFromUserInfo(u), 1));
                    }

                }

                contacts.addAll(peopleItems);
                if (peopleItems.size() == 0){
                    contacts.remove(label);
                }

                SelectArrayManager.getInstance().getDepartments();
                return contacts;
            } catch (Exception e) {
                return contacts;
            }
        }
    }

    /**
     * Returns null for types -1 and 6 instead of the base group key, and defers every other row
     * type to ContactGroupStrategy.
     */
    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
        }

        @Override
        public String belongs(AbsContactItem item) {
            int type = item.getItemType();
            switch (type) {
                case -1:
                    return null;
                case 6:
                    return null;
                default:
                    return super.belongs(item);
            }
        }
    }

}
