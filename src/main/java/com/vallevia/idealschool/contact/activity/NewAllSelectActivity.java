/*
 * Shows a short list of entry rows from which the user opens department or class selection
 * screens, while the chosen users are kept in the SelectArrayManager singleton that all of these
 * screens share. The Option that drives the screen's title, filters and single or multi selection
 * arrives under the "EXTRA_DATA" extra written by startActivityForResult. AllDataProvider builds
 * the rows, onItemClick opens the matching selection screen, onResume shows the current selection
 * count, and the confirm button asks SelectArrayManager to return the result. The activity
 * registers with SelectArrayManager at the end of onCreate and unregisters in onDestroy.
 */
package com.vallevia.idealschool.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.model.RootItem;
import com.vallevia.idealschool.contact.viewholder.RootViewHolder;
import com.vallevia.idealschool.data.models.School;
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

public class NewAllSelectActivity extends UI implements AdapterView.OnItemClickListener {

    /**
     * Static, so it holds the request code of the most recent launch from any caller, and each
     * call to startActivityForResult overwrites it.
     */
    public static int RES_CODE;

    private ContactSelectActivity.Option option = null;
    private School school = null;
    private int usertype;
    public static NewContactsSelectActivity instance;

    private ListView lvContacts;

    public ContactDataAdapter adapter;
    private Button btnSelect;
    private View selectBar = null;

    /**
     * 通讯录列表数据提供者
     */
    private AllDataProvider provider;
    private String title;
    public ToolBarOptions toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_all_select);
        // If no school info is stored, school stays null.
        if (Preferences.getDSSchoolInfo() != null) {
            school = Preferences.getDSSchoolInfo();//学校单位信息
        }
        provider = new AllDataProvider();
        // The activity must be started with an Option under "EXTRA_DATA", because option.title is
        // read right after this and a missing extra makes that read fail.
        option = (ContactSelectActivity.Option) getIntent().getSerializableExtra(
                "EXTRA_DATA");
        toolbar = new NimToolBarOptions();
        toolbar.titleString = option.title;
        toolbar.isNeedNavigate = true;
        setToolBar(R.id.toolbar, toolbar);
        title = option.title;
        // The stored user type must be numeric, or parseInt throws NumberFormatException; a value
        // of 1 selects the school and department branch in the provider and in onItemClick.
        usertype = Integer.parseInt(Preferences.getUserType());
        tv_selectedCount = (TextView) findViewById(R.id.tv_selectedCount);
        selectBar = findViewById(R.id.select_tab_bar);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads option.multi at click time, so it sees the change made below when
                // maxSelectNum is 1.
                SelectArrayManager.getInstance().returnSelectResult(option.multi);
            }
        });
        lvContacts = (ListView) findViewById(R.id.group_list);

        //初始化适配器
        adapter = new ContactDataAdapter(this, new ContactGroupStrategy(), provider) {

            @Override
            protected void onPreReady() {
                // The progress dialog opens before loading starts and cannot be dismissed by
                // touching outside it; onPostLoad closes it once loading ends.
                DialogMaker.showProgressDialog(NewAllSelectActivity.this, "加载中").setCanceledOnTouchOutside(false);
            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                DialogMaker.dismissProgressDialog();
            }

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

        };

        // A limit of 1 forces single selection and hides the selection bar and the confirm button;
        // the same Option object with multi set to false is the one handed on in onItemClick.
        if (option.maxSelectNum == 1) {
            option.multi = false;
            selectBar.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
        }
        //通讯录适配器对通讯录总表的操作
        adapter.setFilter(option.itemFilter);
        adapter.setDisableFilter(option.itemDisableFilter);

        // 16: root item view type
        adapter.addViewHolder(16, RootViewHolder.class);
        //添加通讯录列表
        lvContacts.setAdapter(adapter);
        //添加列表项监听事件
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.load(true);
        SelectArrayManager.getInstance().addActivity(this);
    }

    public static void startActivityForResult(Context context, ContactSelectActivity.Option option, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", option);
        intent.setClass(context, NewAllSelectActivity.class);
        RES_CODE = requestCode;

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    //退出键监听
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    TextView tv_selectedCount;

    @Override
    protected void onResume() {
        super.onResume();
        // The "n/max" form is used only for multi selection with a limit from 1 to 200: with 3
        // users chosen and a limit of 50 it shows "3/50"; with a limit of 0 or 300, or in single
        // mode, it shows "3".
        if (option.multi && option.maxSelectNum <= 200 && option.maxSelectNum != 0) {
            tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "/" + option.maxSelectNum);
        } else {
            tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectArrayManager.getInstance().removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is always the first row built by the provider, which is the school row for
        // user type 1 and the teacher row for any other type. Any other position can only be the
        // class row, which exists only for the two titles checked in provide.
        if (position == 0) {
            if (usertype == 1) {
                NewContactsSelectActivity.start(this, option, school.root_dept_id);
            } else {
                NewClassSelectActivity.start(this, option, "teacher");
            }
        } else {
            NewClassSelectActivity.start(this, option, "students");
        }
        // Reloads the rows after the next screen is launched, which shows the progress dialog
        // again.
        adapter.load(true);
    }

    public class AllDataProvider implements IContactDataProvider {
        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            List<AbsContactItem> group = new ArrayList<>();
            if (usertype == 1) {
                // Reads the school info from Preferences again instead of using the school field.
                group.add(new RootItem(R.drawable.ds_ic_app_msg_small, Preferences.getDSSchoolInfo().name));
            } else {
                group.add(new RootItem(R.drawable.teacher_new, "我的老师"));
            }
            // Only the titles "创建群聊" and "邀请成员" add the class row, so title must match one of
            // these strings exactly.
            if (title.equals("创建群聊") || title.equals("邀请成员")) {
                group.add(new RootItem(R.drawable.ds_ic_app_msg, "我的班级"));
            }
            SelectArrayManager.getInstance().getDepartments();
            return group;
        }

    }
}
