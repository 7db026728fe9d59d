/*
 * Lets the user browse a school's department tree one level at a time and pick a single
 * department. `currentDept` decides what is shown: each `adapter.load(true)` calls
 * `DeptContactDataProvider.provide`, which lists that department's child departments from
 * `SelectArrayManager`'s department map. Tapping a department that has children moves into it, and
 * Back moves up through `pid` until it reaches the manager's `dpid`, where the screen closes. The
 * choice lives in the static `selectNode`, which the adapter's `selectItem`/`cancelItem` change
 * and then report through `onDataRefresh` to update the label and confirm button. The activity
 * registers itself with `SelectArrayManager` when created and unregisters when destroyed, and the
 * confirm button hands the result to that manager.
 */
package com.vallevia.idealschool.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.DepartmentNode;
import com.vallevia.idealschool.contact.viewholder.DepartmentSelectNodeHolderD;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.util.ArrayList;
import java.util.List;

public class NewDeptmentSelectActivity extends UI implements AdapterView.OnItemClickListener {

    /**
     * The single chosen department, shared by every instance and by the static adapter; null means
     * nothing is chosen, which keeps the confirm button disabled.
     */
    public static DepartmentNode selectNode;
    /**
     * The department whose children are listed; item clicks and Back replace it and then reload
     * the adapter.
     */
    private DepartmentNode currentDept = null;
    /**
     * Buffer that `provide` clears and refills on each load, so it only holds the latest level.
     */
    private List<AbsContactItem> currentNodes = new ArrayList<>();
    private ListView lvContacts;
    GroupStrategy groupStrategy;
    public NewContactSelectAdapter adapter;
    public ToolBarOptions toolbar;
    TextView tv_selectedCount;
    private Button btnSelect;
    private ContactSelectActivity.Option option = null;
    private String depid;

    private View selectBar = null;

    /**
     * Reads `currentDept` only when the adapter loads, so it can be built before `onCreate` sets
     * that field.
     */
    private DeptContactDataProvider provider = new DeptContactDataProvider();

    /**
     * Department items (type 6) get no letter group because `belongs` returns null for them; every
     * other item type uses the parent strategy's grouping.
     */
    private static class GroupStrategy extends ContactGroupStrategy {

        GroupStrategy() {
            addABC(2);
        }

        @Override
        public String belongs(AbsContactItem item) {
            int type = item.getItemType();
            // department items are not grouped
            if (type == 6) {
                return null;
            }
            return super.belongs(item);
        }
    }

    public static NewDeptmentSelectActivity instance;

    /**
     * 以下代码块为 页面启动相关
     **/

    public static void start(Context context, ContactSelectActivity.Option option, String depId) {
        // Overwrites the option's title with the stored school name before it is serialized, so
        // the toolbar always shows that name first; `context` is cast to `Activity`, so callers
        // must pass one.
        Intent intent = new Intent();
        option.title = Preferences.getDSSchoolInfo().name;
        intent.putExtra("EXTRA_DATA", option);
        intent.putExtra("depid", depId);
        intent.setClass(context, NewDeptmentSelectActivity.class);
        ((Activity) context).startActivity(intent);
    }

    protected void processLogic(Bundle savedInstanceState) {
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(IdealSchoolCache.getContext(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.default_logo2);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.rootBlue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_contacts_select_d);

        // getIntent
        depid = getIntent().getStringExtra("depid");
        // A missing or empty department id falls back to the school's root department.
        if(depid == null || depid.length()<1){
            depid = Preferences.getDSSchoolInfo().root_dept_id;
        }

        // The department map must already hold this id, because `provide` reads
        // `currentDept.childDeps` on the first load.
        currentDept = SelectArrayManager.getInstance().departments.get(depid);
        // The option is required here; `start` always puts it, and the toolbar title, filters and
        // selection mode below all read it.
        option = (ContactSelectActivity.Option) getIntent().getSerializableExtra("EXTRA_DATA");

        /**
         * 以下代码块为 页面启动相关
         **/
        toolbar = new NimToolBarOptions();
        toolbar.titleString = option.title;
        toolbar.isNeedNavigate = true;
        setToolBar(R.id.toolbar, toolbar);
        processLogic(savedInstanceState);
        parseIntentData();

        tv_selectedCount = (TextView) findViewById(R.id.tv_selectedCount);
        selectBar = findViewById(R.id.select_tab_bar);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm passes the multi flag to the manager, which produces the selection
                // result.
                SelectArrayManager.getInstance().returnSelectResult(option.multi);
            }
        });


        // contact items
        lvContacts = (ListView) findViewById(R.id.group_list);

        groupStrategy = new GroupStrategy();
        // Anonymous subclass: it closes the progress dialog after each load and turns every
        // selection change into a label/button update through `onDataRefresh`.
        adapter = new NewContactSelectAdapter(
                this,
                groupStrategy,
                provider,
                option.alreadySelectedAccounts
        ) {
            // override this method if needed
            @Override
            protected void onPreReady() {

            }

            @Override
            protected void onPostLoad(boolean emptyResult, String queryText, boolean all) {
                DialogMaker.dismissProgressDialog();
            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

            @Override
            public void onDataRefresh() {
                super.onDataRefresh();
                // 这里是 判断 是否 已经选择 了人员了。。

                arrangeSelected();
            }
        };

        // adapter 配置
        if (option.maxSelectNum == 1) {
            option.multi = false;
            selectBar.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
        }

        adapter.setFilter(option.itemFilter);
        adapter.setDisableFilter(option.itemDisableFilter);
        // Department nodes report item type 6 (the click handler casts them to `DepartmentNode`),
        // so they are drawn with this holder.
        adapter.addViewHolder(6, DepartmentSelectNodeHolderD.class);

        // build contact view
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

        // First load lists the children of the starting department.
        adapter.load(true);

        // Because `selectNode` is static, an earlier choice is shown again when a new screen
        // opens.
        if(selectNode!=null){
            updateName(selectNode.name);
        }
        // Paired with `removeActivity` in `onDestroy`.
        SelectArrayManager.getInstance().addActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectArrayManager.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // At the manager's top department (`dpid`) Back cancels and closes. Otherwise it climbs
        // one level: for example, a child of `dpid` becomes `dpid` again, is retitled and
        // reloaded, and the next Back closes.
        if (currentDept.id.equals(SelectArrayManager.getInstance().dpid)) {
            setResult(Activity.RESULT_CANCELED);
            super.onBackPressed();
        } else {
            currentDept = SelectArrayManager.getInstance().departments.get(currentDept.pid);
            setTitle(currentDept.name);
            adapter.load(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.group_list) {
            // Header rows shift list positions, so they are subtracted before indexing the
            // adapter.
            position = position - lvContacts.getHeaderViewsCount();
            AbsContactItem item = (AbsContactItem) adapter.getItem(position);
            if (item == null) {
                return;
            }

            int type = item.getItemType();
            if (type == 6) {
                DepartmentNode node = (DepartmentNode) item;
                // With a disable filter set, a default department only has its id added to the
                // disabled ids; nothing is reloaded or navigated.
                if (adapter.disableFilter != null && node.isDefault()) {
                    adapter.disableFilter.getIds().add(node.id);
                } else {
                    // A leaf department only shows a toast and the current level stays.
                    if (node.childDeps.size() == 0) {
                        Toast.makeText(this, "该部门没有子部门", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    refreshCurrentDeptNodesAndUserNodesByPID(node.id);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        arrangeSelected();
    }

    public void arrangeSelected() {
        if (selectNode != null) {
            updateName(selectNode.name);
        } else {
            updateName("");
        }
    }

    public void updateName(String name) {
        if (btnSelect != null) {
            if (selectNode != null) {
                btnSelect.setEnabled(true);
            } else {
                btnSelect.setEnabled(false);
            }
        }

        tv_selectedCount.setText(name);
    }

    // 刷新展示用户
    private void refreshCurrentDeptNodesAndUserNodesByPID(String pid) {
        currentDept = SelectArrayManager.getInstance().departments.get(pid);
        // Jumps to the top first so the new level is not shown at the old scroll offset.
        lvContacts.setSelection(0);
        adapter.load(true);
    }

    public class DeptContactDataProvider implements IContactDataProvider {
        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            List<AbsContactItem> items = new ArrayList<>();
            currentNodes.clear();
            // Builds the list from the child ids in the order `childDeps` holds them.
            for (String id : currentDept.childDeps) {
                currentNodes.add(SelectArrayManager.getInstance().departments.get(id));
            }
            items.addAll(currentNodes);
            // The title becomes the department's name only when its parent id is not "1";
            // otherwise the title set earlier stays. The change is posted through the activity's
            // handler rather than applied inside `provide`.
            if (currentDept != null && !currentDept.pid.equals("1")) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(currentDept.name);
                    }
                });
            }
            SelectArrayManager.getInstance().getDepartments();
            return items;
        }
    }

    private void parseIntentData() {
    }


    /**
     * Static, yet it reads and writes the outer static `selectNode`, so all adapters share one
     * selection.
     */
    public static class NewContactSelectAdapter extends ContactDataAdapter {

        public NewContactSelectAdapter(Context context, ContactGroupStrategy strategy, IContactDataProvider dataProvider, ArrayList<String> alreadySelectedAccounts) {
            super(context, strategy, dataProvider);
        }

        /**
         * An item counts as selected only when its id equals `selectNode`'s id. A null item
         * instead triggers a redraw and refresh and returns false. Items are cast to
         * `DepartmentNode`, so only department rows are expected.
         */
        public boolean isSelected(AbsContactItem item) {
            if (item != null) {
                DepartmentNode department = (DepartmentNode) item;
                if (selectNode != null) {
                    return department.id.equals(selectNode.id);
                }
                return false;
            } else {
                notifyDataSetChanged();
                onDataRefresh();
                return false;
            }
        }

        /**
         * No-op hook; the activity's anonymous adapter overrides it.
         */
        public void onDataRefresh() {
        }

        /**
         * Replaces any earlier choice, so only one department is ever held; a null item leaves the
         * choice unchanged but still refreshes.
         */
        public final void selectItem(AbsContactItem item) {
            if (item != null) {
                selectNode = (DepartmentNode) item;
            }
            notifyDataSetChanged();
            onDataRefresh();
        }

        /**
         * Clears the choice whatever item is passed.
         */
        public final void cancelItem(AbsContactItem item) {
            selectNode = null;
            notifyDataSetChanged();
            onDataRefresh();
        }
    }
}
