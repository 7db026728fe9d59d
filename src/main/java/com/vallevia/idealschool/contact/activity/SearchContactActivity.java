/*
 * Searches contacts by name among the members of the current department and a default account
 * list, both held by SelectArrayManager, and lets the user pick from the results. As the search
 * text changes, the adapter is told to load or query, and it is given DeptContactDataProvider to
 * supply items. After each data refresh, arrangeSelected updates the select button and the count
 * label from SelectArrayManager.selectUsers. The Option passed to start sets the mode: with no
 * Option, a tap opens the contact through the UIKit contact listener; in single mode, a tap
 * selects and returns at once; in multi mode, taps toggle selection up to maxSelectNum. The
 * activity registers with SelectArrayManager in onCreate and unregisters in onDestroy, and any
 * touch outside a focused EditText hides the keyboard.
 */
package com.vallevia.idealschool.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.common.ui.AppCompatClearableEditText;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.contact.viewholder.NewContactsMultiSelectHolder;
import com.vallevia.idealschool.contact.viewholder.NewContactsSelectHolder;
import com.vallevia.idealschool.data.models.School;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchContactActivity extends UI implements View.OnClickListener, AdapterView.OnItemClickListener{
    AppCompatClearableEditText searchText = null;
    private NewContactsSelectActivity.NewContactSelectAdapter adapter;
    private ListView lvContacts;
    private TextView tv_empty;
    /**
     * Read from the "multi" extra. It picks the row holder class and decides whether a tap toggles
     * the selection or returns it at once.
     */
    public Boolean multi = false;
    School school = null;
    private View selectBar = null;
    private Button btnSelect;
    private ContactSelectActivity.Option option = null;
    TextView tv_selectedCount;
    /**
     * Created when the field is initialised, so it already exists when onCreate passes it to the
     * adapter.
     */
    DeptContactDataProvider provider = new DeptContactDataProvider();


    /**
     * With no Option extra, option stays null. The select bar is hidden and taps go to the contact
     * event listener rather than to selection.
     */
    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * option must be non-null, because option.multi is read here. That flag also travels as its
     * own "multi" extra, which onCreate reads into the multi field.
     */
    public static final void start(Context context, ContactSelectActivity.Option option) {
        Intent intent = new Intent();
        intent.setClass(context, SearchContactActivity.class);
        intent.putExtra("EXTRA_DATA", option);
        intent.putExtra("multi", option.multi);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // school keeps its null default when no school info is stored.
        if (Preferences.getDSSchoolInfo()!=null){
            school = Preferences.getDSSchoolInfo();
        }
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "搜索联系人";
        setToolBar(R.id.toolbar, options);
        this.option = (ContactSelectActivity.Option) getIntent().getSerializableExtra("EXTRA_DATA");
        multi = getIntent().getBooleanExtra("multi", false);
        searchText = findViewById(R.id.searchText);
        tv_selectedCount = findViewById(R.id.tv_selectedCount);
        selectBar = findViewById(R.id.select_tab_bar);
        // The bar is shown only when more than one contact may be chosen. Otherwise btnSelect
        // stays null, which is why updateCount checks it before use.
        if (this.option!=null&&this.option.maxSelectNum>1) {
            selectBar.setVisibility(View.VISIBLE);
            tv_selectedCount = findViewById(R.id.tv_selectedCount);
            btnSelect = findViewById(R.id.btnSelect);
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands back the selection gathered in SelectArrayManager, not only the picks
                    // made on this screen.
                    SelectArrayManager.getInstance().returnSelectResult(option.multi);
                }
            });
        }else  {
            selectBar.setVisibility(View.GONE);
        }

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text calls load rather than query. Because the provider returns nothing
                // for a blank query, clearing the box empties the list.
                String search = s.toString();
                if(StringUtil.isEmpty(search)) {
                    adapter.load(true);
                } else {
                    adapter.query(search);
                }
            }
        });
        tv_empty = (TextView) findView(R.id.tv_empty);
        tv_empty.setVisibility(View.GONE);
        lvContacts = (ListView) findViewById(R.id.group_list);
        GroupStrategy strategy = new GroupStrategy();
        // Passes the accounts chosen earlier so they can show as selected. This is null when there
        // is no Option.
        adapter = new NewContactsSelectActivity.NewContactSelectAdapter(this, strategy, provider, option == null ? null : option.alreadySelectedAccounts) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {
                // No extra rows such as headers are added around the search results.
                return null;
            }

            @Override
            protected void onPreReady() {}

            @Override
            public void onDataRefresh() {
                super.onDataRefresh();
                // Keeps the select button and the count label in step after every refresh.
                arrangeSelected();
            }

            @Override
            protected void onPostLoad(boolean empty, String query, boolean any) {
                // Only the progress dialog is closed here. Showing the empty-state text is left to
                // the other adapter below, which is not attached to the list.
                DialogMaker.dismissProgressDialog();
            }
        };
        new ContactDataAdapter(this, strategy, provider) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;
            }

            @Override
            protected void onPreReady() {}

            @Override
            protected void onPostLoad(boolean empty, String query, boolean any) {
                if(empty) {
                    if (TextUtils.isEmpty(query)){
                        tv_empty.setText("请输入联系人关键字");
                    }else {
                        tv_empty.setText("没有找到联系人");
                    }
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                }
            }
        };
        // Holder type 1 matches the item type that the provider gives every result and that
        // GroupStrategy registers.
        Class holderClass = multi ? NewContactsMultiSelectHolder.class : NewContactsSelectHolder.class;
        adapter.addViewHolder(1, holderClass);
        // 设置过滤器
        if(option != null) {
            // The item and disable filters apply only when the caller supplied an Option.
            adapter.setFilter(option.itemFilter);
            adapter.setDisableFilter(option.itemDisableFilter);
        }
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // On first load the search box is empty, so the provider returns no items.
        adapter.load(true);
        // Paired with removeActivity in onDestroy.
        SelectArrayManager.getInstance().addActivity(this);
    }



    @Override
    public void onClick(View view) {
        showKeyboard(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SelectArrayManager.getInstance().removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        // Null items are ignored.
        if(item == null) {
            return;
        }
        // Browse mode: only contact rows of type 1 are forwarded, and only if a listener is set.
        if(option == null) {
            if(item.getItemType() == 1) {
                if (item instanceof ContactItem) {
                    if (NimUIKitImpl.getContactEventListener() != null) {
                        NimUIKitImpl.getContactEventListener().onItemClick(SearchContactActivity.this,
                                ((ContactItem) item).getContact().getContactId());
                    }
                }
            }
        } else {
            if(multi) {
                // Rows turned off by the disable filter ignore taps.
                if(!adapter.isEnabled(position)) {
                    return;
                }
                if (item instanceof ContactItem) {
                    // A tap on a selected row deselects it. A tap on an unselected row selects it
                    // if the cap allows.
                    if (adapter.isSelected(item)) {
                        adapter.cancelItem(item);
                    } else {
                        // The cap counts SelectArrayManager.selectUsers, as the label does. For
                        // example, with maxSelectNum 3 and 3 selects, a fourth pick shows
                        // maxSelectedTip instead of being added.
                        if (SelectArrayManager.getInstance().selectUsers.size() < option.maxSelectNum) {
                            adapter.selectItem(item);
                        } else {
                            Toast.makeText(SearchContactActivity.this,option.maxSelectedTip,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                if(item instanceof ContactItem) {
                    // In single mode, selecting and returning happen together, so one tap ends the
                    // choice.
                    adapter.selectItem(item);
                    SelectArrayManager.getInstance().returnSelectResult(option.multi);
                }
            }
        }
    }


    /**
     * Returns an empty list for a null or blank query. Otherwise it walks every account in the
     * department keyed by SelectArrayManager.dpid and then every account in defaultArr. For each
     * it looks up NIM user info and keeps those whose name contains the query as a case-sensitive
     * substring: "Li" matches "Li Hua" but not "lily". Accounts with no user info or no name are
     * skipped. An account that appears in both lists and matches yields two items. Every item is
     * built with type 1.
     */
    public class DeptContactDataProvider implements IContactDataProvider {


        @Override
        public List<AbsContactItem> provide(TextQuery constraint) {
            String text;
            List<AbsContactItem> items = new ArrayList<>();
            if (constraint == null || TextUtils.isEmpty(constraint.text)) {
                text = "";
            }else {
                text = constraint.text;
            }
            final String search =text;
            // search is never null here, so in effect this only tests for non-empty text.
            if (search!=null&&!search.equals("")){
                List<AbsContactItem> matches = new ArrayList<>();
                for (String accid : SelectArrayManager.getInstance().departments.get(SelectArrayManager.getInstance().dpid).getAllPeoples()) {
                    NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(accid);
                    if (nimUserInfo != null && nimUserInfo.getName() != null && nimUserInfo.getName().contains(search)){
                        matches.add((new ContactItem(ContactHelper.makeContactFromUserInfo(nimUserInfo), 1)));
                    }
                }
                for (String accid: SelectArrayManager.getInstance().defaultArr){
                    NimUserInfo nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(accid);
                    if (nimUserInfo != null && nimUserInfo.getName() != null && nimUserInfo.getName().contains(search)){
                        matches.add((new ContactItem(ContactHelper.makeContactFromUserInfo(nimUserInfo), 1)));
                    }
                }
                items.addAll(matches);
            }

            return items;
        }
    }

    /**
     * 通讯录全部好友元素类型
     */
    private static class GroupStrategy extends ContactGroupStrategy {

        /**
         * Calls the base addABC for item type 1, the only type the provider produces.
         */
        GroupStrategy() {
            addABC(1);
        }

        @Override
        public String belongs(AbsContactItem item) {
            // Returns the base class result unchanged.
            return super.belongs(item);
        }
    }

    /**
     * Only in multi mode with an Option does the count label change here. The count comes from the
     * shared selectUsers list.
     */
    public void arrangeSelected() {
        if(option != null && option.multi) {
            // 当前选择成员数
            int count = SelectArrayManager.getInstance().selectUsers.size();
            // 当前选择结果
            updateCount(count);
        }
    }

    /**
     * Enables btnSelect only when count is above zero, and skips this if the bar was never set up.
     * option must be non-null. The label shows "selected/max" when in multi mode and maxSelectNum
     * is non-zero and at most 200; otherwise it shows the count alone. For example, 2 picked with
     * max 5 gives "2/5", and with max 500 gives "2".
     */
    public void updateCount(int count) {
        if(btnSelect!=null){
            if (count > 0  ) {
                btnSelect.setEnabled(true);
            } else {
                btnSelect.setEnabled(false);
            }
        }

        if (option.multi&&option.maxSelectNum<=200&&option.maxSelectNum!=0) {
            tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "/" + option.maxSelectNum);
        } else {
            tv_selectedCount.setText(count + "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings up the keyboard on the search box each time the screen resumes.
        showKeyboardDelayed(searchText);
        // Applies the same label rule as updateCount without touching the button. With no Option
        // the label is left as it is.
        if (option!=null) {
            if (option.multi&&option.maxSelectNum<=200&&option.maxSelectNum!=0) {
                tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "/" + option.maxSelectNum);
            } else {
                tv_selectedCount.setText(SelectArrayManager.getInstance().selectUsers.size() + "" );
            }
        }
    }

    /**
     * Acts only on ACTION_DOWN. A touch inside any listed view leaves the keyboard open. Otherwise
     * the keyboard is hidden when the focused view is an EditText and the touch falls outside it.
     */
    public static final void hideInputWhenTouchOtherView(Activity activity, MotionEvent ev, List<View> filterViewList) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (filterViewList != null && !filterViewList.isEmpty()) {
                for (int i = 0, length = filterViewList.size(); i < length; i ++) {
                    View filterView = filterViewList.get(i);
                    if (isTouchView(filterView, ev)) {
                        return;
                    }
                }
            }
            View v = activity.getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                //找到了输入管理器,如何关闭它
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * touch的view是不是传入的view
     */
    public static final boolean isTouchView(View view, MotionEvent event) {
        // Gives false when either argument is null. The bounds are strict: for a view with left 10
        // and width 100, only raw x values between 10 and 110, not including the ends, count as
        // inside.
        if (view == null || event == null) {
            return false;
        }
        int[] leftTop = { 0, 0 };
        //获取输入框当前的location位置
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        //view的高度
        int bottom = top + view.getHeight();
        //view的宽度
        int right = left + view.getWidth();
        if (event.getRawX() > left && event.getRawX() < right
                && event.getRawY() > top && event.getRawY() < bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否需要关闭输入法
     */
    public static final boolean isShouldHideInput(View v, MotionEvent event) {
        // If there is no focus, or the focused view is not an EditText, the keyboard is never
        // hidden.
        if (v != null && v instanceof EditText) {
            return !isTouchView(v, event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch and passes no views to exclude, so the touch still reaches
        // its target after the keyboard is hidden.
        hideInputWhenTouchOtherView(SearchContactActivity.this, ev,null);
        return super.dispatchTouchEvent(ev);
    }
}
