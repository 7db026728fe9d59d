/*
 * Shows a contact picker in one of two modes, chosen by the "status" extra. In "teacher" mode it
 * lists the lead and teaching teachers of the user's class. Otherwise it lists the user's classes,
 * and tapping one lists that class's members. DeptContactDataProvider builds the rows by blocking
 * on Retrofit callbacks and NimUIKit user-info lookups with CountDownLatch. Each row gets an item
 * type code (1, 11 to 15) that the adapter maps to a view holder and GroupStrategy maps to a
 * section. Selection lives in the SelectArrayManager singleton's selectUsers, keyed by contact id;
 * the activity registers itself there in onCreate and removes itself in onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.ClassLeadNode;
import com.vallevia.idealschool.contact.model.ClassNode;
import com.vallevia.idealschool.contact.model.ClassTeachNode;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.vallevia.idealschool.contact.model.TeachLeadNode;
import com.vallevia.idealschool.contact.model.TeachTeachNode;
import com.vallevia.idealschool.contact.viewholder.ClassLeadHolder;
import com.vallevia.idealschool.contact.viewholder.ClassTeachHolder;
import com.vallevia.idealschool.contact.viewholder.NewContactsMultiSelectHolder;
import com.vallevia.idealschool.contact.viewholder.NewContactsSelectHolder;
import com.vallevia.idealschool.contact.viewholder.TeachLeadMultiSelectHolder;
import com.vallevia.idealschool.contact.viewholder.TeachLeadSelectHolder;
import com.vallevia.idealschool.data.models.ClassItem;
import com.vallevia.idealschool.data.models.ClassUser;
import com.vallevia.idealschool.data.models.ClassesResponse;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.TeacherResponse;
import com.vallevia.idealschool.data.models.TeacherUser;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewClassSelectActivity extends UI implements AdapterView.OnItemClickListener {


    /**
     * Packs the picker option under "EXTRA_DATA" and the mode under "status"; onCreate reads both
     * back with these same keys. A status of "teacher" selects the teacher list, and any other
     * value, including null, selects the class list.
     */
    public static void start(Context context, ContactSelectActivity.Option option, String status) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.putExtra("status", status);
        intent.setClass(context, NewClassSelectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created in onCreate as an anonymous subclass whose onDataRefresh keeps the selected count
     * and the confirm button in step with selectUsers.
     */
    private NewClassSelectActivity.NewClassSelectAdapter adapter;

    private ListView lvContacts;
    Button btnSelect;
    private School school = null;
    private DepartmentNode currentDept = null;

    /**
     * Refilled from the teacher response on each teacher-mode load; the provider clears both lists
     * before every request.
     */
    ArrayList<TeachTeachNode> tea_tech_list = new ArrayList<TeachTeachNode>();
    ArrayList<TeachLeadNode> tea_lead_list = new ArrayList<TeachLeadNode>();
    private String status;

    private ContactSelectActivity.Option option = null;
    /**
     * Set after the first class request completes, so later loads (such as going back from a
     * class) reuse the cached class lists instead of asking the server again.
     */
    boolean classesLoaded = false;
    private View selectBar = null;

    /**
     * Null while the class list is shown. A click on a type 13, 14 or 15 row sets it and reloads
     * to show that class's members; back clears it.
     */
    ClassNode currentClass = null;
    ArrayList<ClassTeachNode> classes_tech_list = new ArrayList<ClassTeachNode>();
    ArrayList<ClassLeadNode> classes_lead_list = new ArrayList<ClassLeadNode>();
    ArrayList<ClassNode> classes_mine = new ArrayList<ClassNode>();
    private DeptContactDataProvider provider = new DeptContactDataProvider();
    LinearLayout ll_viewSelected;
    TextView tv_selectedCount;
    public ToolBarOptions toolbar;
    private String title = "我的班级";
    public MenuItem aMenuItem;
    String className;
    /**
     * Parsed from preferences in onCreate; a value of 1 makes the class request fill separate lead
     * and teaching lists, while any other value fills classes_mine.
     */
    private int usertype;
    GroupStrategy groupStrategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_all_select);

        if (Preferences.getDSSchoolInfo() != null) {
            school = Preferences.getDSSchoolInfo();
        }
        status = getIntent().getStringExtra("status");
        if (status != null && status.equals("teacher")) {
            title = "我的老师";
        } else {
            title = "我的班级";
        }
        option = (ContactSelectActivity.Option) getIntent().getSerializableExtra("EXTRA_DATA");
        toolbar = new NimToolBarOptions();
        toolbar.titleString = option.title;
        toolbar.isNeedNavigate = true;
        setToolBar(R.id.toolbar, toolbar);
        this.title = option.title;
        // Preferences.getUserType() must hold a numeric string here, because Integer.parseInt
        // throws NumberFormatException otherwise.
        usertype = Integer.parseInt(Preferences.getUserType());
        // Needs option already read from the intent, since it fills in the default limit tips from
        // option's counts.
        parseIntentData();
        tv_selectedCount = (TextView) findViewById(R.id.tv_selectedCount);
        selectBar = findViewById(R.id.select_tab_bar);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        // Confirming hands the shared selection back through SelectArrayManager, passing whether
        // this is a multi-select pick.
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectArrayManager.getInstance().returnSelectResult(option.multi);
            }
        });
        lvContacts = (ListView) findViewById(R.id.group_list);
        groupStrategy = new GroupStrategy();
        // The anonymous adapter adds no extra non-data rows and dismisses the progress dialog once
        // a load finishes. Its onDataRefresh override runs after every selectItem and cancelItem,
        // so the count and the button follow each change.
        adapter = new NewClassSelectAdapter(this, new GroupStrategy(), provider) {
            @Override
            protected void onPreReady() {

            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

            @Override
            protected void onPostLoad(boolean empty, String query, boolean any) {
                DialogMaker.dismissProgressDialog();
            }

            @Override
            public void onDataRefresh() {
                super.onDataRefresh();
                arrangeSelected();
            }
        };
        // This check must come before the holder classes are chosen below, because forcing
        // option.multi to false here switches every contact row to the single-select holders. It
        // also hides the selection bar and the confirm button, since a single pick returns right
        // away on click.
        if (option.maxSelectNum == 1) {
            option.multi = false;
            if (ll_viewSelected != null) {
                ll_viewSelected.setVisibility(View.GONE);
            }
            this.selectBar.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
        }
        adapter.setFilter(option.itemFilter);
        adapter.setDisableFilter(option.itemDisableFilter);

        // Each item type code gets its own holder: -1 for section labels, 13 for lead classes, and
        // 14 and 15 for the other class rows.
        adapter.addViewHolder(-1, LabelHolder.class);
        adapter.addViewHolder(13, ClassLeadHolder.class);
        adapter.addViewHolder(14, ClassTeachHolder.class);
        adapter.addViewHolder(15, ClassTeachHolder.class);


        // Contact rows of type 1 (class members) and 12 (teaching teachers) share one holder; type
        // 11 (lead teachers) gets the teacher holder. Each holder comes in a multi-select or a
        // single-select variant, chosen by option.multi.
        Class contactHolder = option.multi ? NewContactsMultiSelectHolder.class : NewContactsSelectHolder.class;
        Class teacherHolder = option.multi ? TeachLeadMultiSelectHolder.class : TeachLeadSelectHolder.class;
        adapter.addViewHolder(1, contactHolder);
        adapter.addViewHolder(11, teacherHolder);
        adapter.addViewHolder(12, contactHolder);
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starts the first load through DeptContactDataProvider.provide. The activity then
        // registers with SelectArrayManager so the manager can act on it when a result is
        // returned.
        adapter.load(true);
        SelectArrayManager.getInstance().addActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // selectUsers is shared through the singleton, so the count is shown again on every
        // resume. For example, with maxSelectNum 50 and 3 ids selected it shows "3/50"; with a
        // limit of 0 or above 200, or in single mode, it shows just "3".
        if (option.multi && option.maxSelectNum <= 200 && option.maxSelectNum != 0) {
            tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "/" + option.maxSelectNum);
        } else {
            tv_selectedCount.setText("" + SelectArrayManager.getInstance().selectUsers.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectArrayManager.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Inside a class, back returns to the class list instead of closing the screen. Because
        // classesLoaded is already true, the reload reuses the cached lists without another
        // request.
        if (currentClass != null) {
            setTitle("我的班级");
            currentClass = null;
            adapter.load(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.group_list) {
            // Adapter positions exclude list header views, so the header count is subtracted
            // before the item is looked up.
            position -= lvContacts.getHeaderViewsCount(); // do not count the header view
            AbsContactItem item = (AbsContactItem) adapter.getItem(position);

            if (item == null) {
                return;
            }

            switch (item.getItemType()) {
                case 1:
                case 11:
                case 12:
                    // In multi mode a disabled row is ignored and a selected row is toggled off. A
                    // new selection is allowed only while the shared set is below maxSelectNum:
                    // with a limit of 5 and 5 ids already selected, the click only shows
                    // maxSelectedTip.
                    if (option.multi) {
                        if (!adapter.isEnabled(position)) {
                            return;
                        }
                        if (item instanceof ContactItem) {
                            if (adapter.isSelected(item)) {
                                adapter.cancelItem(item);
                            } else {
                                if (SelectArrayManager.getInstance().selectUsers.size() < option.maxSelectNum) {
                                    adapter.selectItem(item);
                                } else {
                                    Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // In single mode the click records the contact and returns the result at
                        // once, so there is no separate confirm step.
                        if (item instanceof ContactItem) {
                            adapter.selectItem(item);
                            SelectArrayManager.getInstance().returnSelectResult(option.multi);
                        }
                    }
                    return;
                // Class rows don't select anything. They open the class: the class becomes
                // currentClass, the title becomes its name, and the reload makes provide fetch
                // that class's members.
                case 13: {
                    ClassLeadNode node = (ClassLeadNode) item;
                    this.currentClass = node;
                    setTitle(node.getClassItem().class_name);
                    adapter.load(true);
                    return;
                }
                case 14: {
                    ClassTeachNode node = (ClassTeachNode) item;
                    this.currentClass = node;
                    setTitle(node.getClassItem().class_name);
                    adapter.load(true);
                    return;
                }
                case 15: {
                    ClassNode node = (ClassNode) item;
                    this.currentClass = node;
                    setTitle(node.getClassItem().class_name);
                    adapter.load(true);
                }
                return;


            }

        }
    }

    /**
     * Fills in only the tips the caller left empty, embedding the current limits; for example, a
     * maxSelectNum of 5 gives a tip naming 5 people. A tip the caller supplied is kept unchanged.
     */
    private void parseIntentData() {
        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }

        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }
    }


    /**
     * Called from the adapter's onDataRefresh. Only multi mode shows a running count, because
     * single mode returns on the first click.
     */
    private void arrangeSelected() {
        if (option.multi) {
            updateCount(SelectArrayManager.getInstance().selectUsers.size());
        }
    }

    /**
     * The confirm button is enabled only when at least one id is selected. The label uses the same
     * "count/limit" or "count" rule as onResume.
     */
    public void updateCount(int count) {
        if (btnSelect != null) {
            if (count > 0) {
                btnSelect.setEnabled(true);
            } else {
                btnSelect.setEnabled(false);
            }
        }
        if (option.multi && option.maxSelectNum <= 200 && option.maxSelectNum != 0) {
            tv_selectedCount.setText(count + "/" + option.maxSelectNum);
        } else {
            tv_selectedCount.setText("" + count);
        }
    }

    /**
     * Keeps its selection in SelectArrayManager.selectUsers rather than inside the adapter, so
     * every registered picker screen sees the same set. Rows are matched by the contact id of
     * their ContactItem.
     */
    public static class NewClassSelectAdapter extends ContactDataAdapter {

        Boolean selectAll = false;
        NewContactsSelectActivity na;
        HashMap<String, AbsContactItem> selects = new HashMap<>();

        public NewClassSelectAdapter(NewClassSelectActivity activity, GroupStrategy strategy, IContactDataProvider provider) {
            super(activity, strategy, provider);
            Preferences.getDSSchoolInfo();

        }

        /**
         * Rows that are not ContactItems, or that have no contact, count as unselected; before
         * answering false for them the method also refreshes the list and fires onDataRefresh.
         */
        public boolean isSelected(AbsContactItem item) {
            if (item == null || !(item instanceof ContactItem)) {
                notifyDataSetChanged();
                onDataRefresh();
                return false;
            }
            ContactItem contactItem = (ContactItem) item;
            if (contactItem.getContact() == null) {
                notifyDataSetChanged();
                onDataRefresh();
                return false;
            }
            String account = contactItem.getContact().getContactId();
            return SelectArrayManager.getInstance().selectUsers.contains(account);
        }

        /**
         * Adds the row's contact id to the shared set; non-contact rows add nothing. It always
         * refreshes the list and calls onDataRefresh, which in this activity updates the count and
         * the confirm button.
         */
        final public void selectItem(AbsContactItem item) {
            if (item != null && item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.getContact() != null) {
                    SelectArrayManager.getInstance().selectUsers.add(contactItem.getContact().getContactId());
                }
            }
            notifyDataSetChanged();
            onDataRefresh();
        }

        /**
         * Clears the selectAll flag, then removes the row's contact id from the shared set and
         * refreshes the same way selectItem does.
         */
        final public void cancelItem(AbsContactItem item) {
            selectAll = false;
            if (item != null && item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.getContact() != null) {
                    SelectArrayManager.getInstance().selectUsers.remove(contactItem.getContact().getContactId());
                }
            }
            notifyDataSetChanged();
            onDataRefresh();
        }

        /**
         * An empty hook, called after every selection change; the activity's anonymous subclass
         * overrides it.
         */
        public void onDataRefresh() {
        }

        /**
         * Returns a new list of the values held in the selects map, or an empty list when the map
         * is empty.
         */
        final public List<AbsContactItem> getSelectedItem() {
            List<AbsContactItem> selectedAll = new ArrayList<>();
            if (!selects.isEmpty()) {
                selectedAll.addAll(selects.values());
            }
            return selectedAll;
        }
    }

    /**
     * Declared as an inner class so it can read and write the activity's state (status, the node
     * lists, currentClass, className). provide ignores the text query and builds the full list on
     * each load.
     */
    public class DeptContactDataProvider implements IContactDataProvider {


        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            List<AbsContactItem> items = new ArrayList<AbsContactItem>();
            // Teacher mode: asks for the teachers of the class stored in the saved user info. It
            // then blocks until the callback counts the latch down, and the failure path counts
            // down too, so the wait always ends. On a failed request the lists stay empty after
            // the clear above.
            if ("teacher".equals(status)) {
                String classId = Preferences.getDSUserInfo().classa.id;
                tea_lead_list.clear();
                tea_tech_list.clear();
                CountDownLatch latch = new CountDownLatch(1);
                G.API.RequestUsersOfTeachers(new Callback<TeacherResponse>() {
                    @Override
                    public void onResponse(Call<TeacherResponse> call, Response<TeacherResponse> response) {
                        if (response.isSuccessful() && response != null) {
                            TeacherResponse result = response.body();
                            if (result != null) {
                                if (result.lead_teachers != null) {
                                    for (TeacherUser t : result.lead_teachers) {
                                        tea_lead_list.add(new TeachLeadNode(t));
                                    }
                                }
                                if (result.teach_teachers != null) {
                                    for (TeacherUser t : result.teach_teachers) {
                                        tea_tech_list.add(new TeachTeachNode(t));
                                    }
                                }
                            }
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(Call<TeacherResponse> call, Throwable t) {
                        latch.countDown();
                    }
                }, G.API.URL_API_BASE, classId);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                List<String> lead_accids = new ArrayList<String>();
                List<String> tech_accids = new ArrayList<String>();
                // Holds the accid of the last lead node iterated, or stays empty when there are no
                // leads.
                String currentLeadAccid = "";
                HashMap<String, TeacherUser> leadsByAccid = new HashMap<String, TeacherUser>();
                for (TeachLeadNode node : tea_lead_list) {
                    lead_accids.add(node.tItem.accid);
                    leadsByAccid.put(node.tItem.accid, node.tItem);
                    currentLeadAccid = node.tItem.accid;
                }
                // Lead teachers are indexed first so a teacher who is both lead and teaching gets
                // only the lead row. For example, leads [a] and teachers [a, b] give lead ids [a]
                // and teaching ids [b].
                HashMap<String, TeacherUser> teachersByAccid = new HashMap<String, TeacherUser>();
                for (TeachTeachNode node : tea_tech_list) {
                    // skip the lead teachers so they are not listed twice
                    if (!leadsByAccid.containsKey(node.tItem.accid)) {
                        tech_accids.add(node.tItem.accid);
                        teachersByAccid.put(node.tItem.accid, node.tItem);
                    }
                }
                List<ContactItem> citems = new ArrayList<ContactItem>();
                // Lead ids are resolved before teaching ids, and each lookup waits on its own
                // latch, so lead rows (type 11) always come before teaching rows (type 12) in
                // citems. A failed lookup adds no rows for that group, and null entries are
                // skipped.
                if (lead_accids.size() > 0) {
                    CountDownLatch leadLatch = new CountDownLatch(1);
                    NimUIKit.getUserInfoProvider().getUserInfoAsync(lead_accids, new SimpleCallback<List<NimUserInfo>>() {

                        @Override
                        public void onResult(boolean success, List<NimUserInfo> result, int code) {
                            if (success) {
                                for (UserInfo info : result) {
                                    if (info != null) {
                                        citems.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 11));
                                    }
                                }
                            }
                            leadLatch.countDown();
                        }
                    });
                    try {
                        leadLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (tech_accids.size() > 0) {
                    CountDownLatch techLatch = new CountDownLatch(1);
                    NimUIKit.getUserInfoProvider().getUserInfoAsync(tech_accids, new SimpleCallback<List<NimUserInfo>>() {

                        @Override
                        public void onResult(boolean success, List<NimUserInfo> result, int code) {
                            if (success) {
                                for (UserInfo info : result) {
                                    if (info != null) {
                                        citems.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 12));
                                    }
                                }
                            }
                            techLatch.countDown();
                        }
                    });
                    try {
                        techLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (citems.size() > 0) {
                    items.addAll(citems);
                }
            } else {
                // Class mode: the class request runs only on the first load, and it resets
                // currentClass before waiting. The cached lists then serve both the class list and
                // the return from a class.
                if (!classesLoaded) {
                    classes_tech_list.clear();
                    classes_lead_list.clear();
                    classes_mine.clear();
                    currentClass = null;
                    CountDownLatch latch = new CountDownLatch(1);
                    G.API.RequestMineClasses(new Callback<ClassesResponse>() {
                        @Override
                        public void onResponse(Call<ClassesResponse> call, Response<ClassesResponse> response) {
                            if (response.isSuccessful() && response != null) {
                                ClassesResponse result = response.body();
                                if (result != null) {

                                    // A user type of 1 gets separate lead and teaching lists,
                                    // typed 13 and 14 by their node classes. Any other type gets
                                    // the mine_classes nodes, forced to type 15 by the override.
                                    if (usertype == 1) {
                                        if (result.lead_classes != null) {
                                            for (ClassItem classItem : result.lead_classes) {
                                                classes_lead_list.add(new ClassLeadNode(classItem));
                                            }
                                        }
                                        if (result.teach_classes != null) {
                                            for (ClassItem classItem : result.teach_classes) {
                                                classes_tech_list.add(new ClassTeachNode(classItem));
                                            }
                                        }
                                    } else {
                                        if (result.mine_classes != null) {
                                            for (ClassItem classItem : result.mine_classes) {
                                                // The anonymous subclass forces item type 15 on
                                                // these nodes, which routes them to ClassTeachHolder
                                                // and to the base grouping.
                                                classes_mine.add(new ClassNode(classItem) {
                                                    @Override
                                                    public int getItemType() {
                                                        return 15;
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(Call<ClassesResponse> call, Throwable t) {
                            latch.countDown();
                        }
                    }, G.API.URL_API_BASE, IdealSchoolCache.getNIMAccount());
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    classesLoaded = true;
                }
                // The class list is shown when no class is open, or when the open class has no
                // item or no class_id, since members can't be requested without that id. Lead
                // classes come first, then teaching classes, then the user's own classes.
                if (currentClass == null || currentClass.getClassItem() == null || TextUtils.isEmpty(currentClass.getClassItem().class_id)) {
                    items.addAll(classes_lead_list);
                    items.addAll(classes_tech_list);
                    items.addAll(classes_mine);
                } else {
                    // Back may clear currentClass before the answer arrives, so the open class is
                    // kept.
                    ClassItem openClass = currentClass.getClassItem();
                    List<ClassUser> dsUserList = new ArrayList<>();
                    CountDownLatch latch = new CountDownLatch(1);
                    // Waits for the class member list; className is set only when a body arrives.
                    // On failure dsUserList stays empty, no user-info lookup runs, and the open
                    // class shows no rows.
                    G.API.RequestUsersOfClass(new Callback<List<ClassUser>>() {
                        @Override
                        public void onResponse(Call<List<ClassUser>> call, Response<List<ClassUser>> response) {
                            if (response.isSuccessful() && response != null) {
                                List<ClassUser> result = response.body();
                                if (result != null) {
                                    dsUserList.addAll(result);
                                    className = openClass.class_name;
                                }
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(Call<List<ClassUser>> call, Throwable t) {
                            latch.countDown();
                        }
                    }, G.API.URL_API_BASE, openClass.class_id);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    List<String> accids = new ArrayList<String>();
                    HashMap<String, ClassUser> accFullInfo = new HashMap<String, ClassUser>();

                    for (ClassUser user : dsUserList) {
                        accids.add(user.accid);
                        accFullInfo.put(user.accid, user);
                    }
                    List<ContactItem> citems = new ArrayList<ContactItem>();
                    // Every member id is resolved in a single NimUIKit user-info call. Each result
                    // becomes a type 1 contact row, handled by the contact holders and grouped
                    // alphabetically.
                    if (accids.size() > 0) {
                        CountDownLatch userInfoLatch = new CountDownLatch(1);
                        NimUIKit.getUserInfoProvider().getUserInfoAsync(accids, new SimpleCallback<List<NimUserInfo>>() {

                            @Override
                            public void onResult(boolean success, List<NimUserInfo> result, int code) {
                                if (success) {
                                    for (UserInfo info : result) {
                                        citems.add(new ContactItem(ContactHelper.makeContactFromUserInfo(info), 1));

                                    }
                                }
                                userInfoLatch.countDown();
                            }
                        });
                        try {
                            userInfoLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (citems.size() > 0) {
                        items.addAll(citems);
                    }
                }
            }
            return items;
        }
    }

    /**
     * Fixed sections come first: lead classes at order 0, then teaching classes at order 1, then
     * alphabetic sections from order 2.
     */
    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            add("CLASS_LEAD", 0, "班主任班级");
            add("CLASS_TEACH", 1, "授课班级");
            addABC(2);
        }

        @Override
        public String belongs(AbsContactItem item) {
            // Teacher rows (types 11 and 12) return null instead of a section key. Types 13 and 14
            // go to their class sections, and all other types, including class members (1) and the
            // user's classes (15), fall back to the base grouping.
            switch (item.getItemType()) {
                case 11:
                case 12:
                    return null;
                case 13:
                    return "CLASS_LEAD";
                case 14:
                    return "CLASS_TEACH";
            }
            return super.belongs(item);
        }
    }
}
