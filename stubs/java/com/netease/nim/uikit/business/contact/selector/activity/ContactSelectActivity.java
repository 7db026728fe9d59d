// Stand-in for the NetEase IM UIKit: the UIKit's own contact selector, over the IM users; returns the picked accounts.
package com.netease.nim.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.util.ContactHelper;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.business.contact.selector.viewholder.ContactsSelectHolder;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * In this stub every cached IM user is listed whatever type and teamId say, while the UIKit
 * selector lists friends for BUDDY and the team's members for TEAM.
 */
public class ContactSelectActivity extends UI implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DATA = "EXTRA_DATA";

    /** Result extra: ArrayList<String> of the picked accounts. */
    public static final String RESULT_DATA = "RESULT_DATA";

    private static final int TYPE_CONTACT = 1;

    public enum ContactSelectType {
        BUDDY,
        TEAM
    }

    public static class Option implements Serializable {

        public ContactSelectType type = ContactSelectType.BUDDY;

        /** The team the members are picked from. */
        public String teamId = null;

        public String title = "联系人选择器";

        public boolean multi = true;

        public int minSelectNum = 1;

        public String minSelectedTip = null;

        public int maxSelectNum = 10;

        public String maxSelectedTip = null;

        /**
         * This stub never reads this field; the UIKit selector uses it to show or hide the strip
         * of picked contacts.
         */
        public boolean showContactSelectArea = true;

        /** Accounts shown as picked when the selector opens. */
        public ArrayList<String> alreadySelectedAccounts = null;

        /** Hides the items it matches. */
        public ContactItemFilter itemFilter = null;

        /** Disables the items it matches. */
        public ContactItemFilter itemDisableFilter = null;

        public boolean searchVisible = true;

        public boolean allowSelectEmpty = false;

        public boolean maxSelectNumVisible = false;
    }

    public static void startActivityForResult(Context context, Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(EXTRA_DATA, option);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Keeps the picked accounts of the selector. */
    public static class ContactSelectAdapter extends ContactDataAdapter {

        final Set<String> selected = new LinkedHashSet<>();

        ContactSelectAdapter(Context context, ContactGroupStrategy strategy, IContactDataProvider provider) {
            super(context, strategy, provider);
        }

        public boolean isSelected(ContactItem item) {
            return selected.contains(item.getContact().getContactId());
        }
    }

    /** The selector's row in multi mode. */
    public static class ContactsMultiSelectHolder extends ContactsSelectHolder {
        public ContactsMultiSelectHolder() {
            super(true);
        }
    }

    private static class GroupStrategy extends ContactGroupStrategy {
        GroupStrategy() {
            addABC(0);
        }
    }

    private Option option;

    private ContactSelectAdapter adapter;

    private ListView listView;

    private TextView selectedCount;

    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_activity);
        option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        if (option == null) {
            option = new Option();
        }
        if (option.maxSelectNum == 1) {
            option.multi = false;
        }
        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = getString(R.string.contact_select_max_tip, option.maxSelectNum);
        }
        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = getString(R.string.contact_select_min_tip, option.minSelectNum);
        }

        ToolBarOptions toolBarOptions = new NimToolBarOptions();
        toolBarOptions.titleString = option.title;
        setToolBar(R.id.toolbar, toolBarOptions);

        listView = findView(R.id.contact_list_view);
        selectedCount = findView(R.id.contact_select_count);
        confirm = findView(R.id.contact_select_confirm);

        adapter = new ContactSelectAdapter(this, new GroupStrategy(), new UserProvider());
        if (option.alreadySelectedAccounts != null) {
            adapter.selected.addAll(option.alreadySelectedAccounts);
        }
        adapter.setFilter(option.itemFilter);
        adapter.setDisableFilter(option.itemDisableFilter);
        adapter.addViewHolder(LabelItem.TYPE, LabelHolder.class);
        adapter.addViewHolder(TYPE_CONTACT, option.multi ? ContactsMultiSelectHolder.class : ContactsSelectHolder.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText search = findView(R.id.contact_search);
        search.setVisibility(option.searchVisible ? View.VISIBLE : View.GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    adapter.load(true);
                } else {
                    adapter.query(s.toString());
                }
            }
        });

        findView(R.id.contact_select_bar).setVisibility(option.multi ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.selected.size() < option.minSelectNum && !option.allowSelectEmpty) {
                    Toast.makeText(ContactSelectActivity.this, option.minSelectedTip, Toast.LENGTH_SHORT).show();
                    return;
                }
                finishWith(new ArrayList<>(adapter.selected));
            }
        });
        updateCount();
        adapter.load(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= listView.getHeaderViewsCount();
        AbsContactItem item = (AbsContactItem) adapter.getItem(position);
        if (!(item instanceof ContactItem) || !adapter.isEnabled(position)) {
            return;
        }
        String account = ((ContactItem) item).getContact().getContactId();
        if (!option.multi) {
            ArrayList<String> result = new ArrayList<>();
            result.add(account);
            finishWith(result);
            return;
        }
        if (adapter.selected.contains(account)) {
            adapter.selected.remove(account);
        } else if (adapter.selected.size() >= option.maxSelectNum) {
            Toast.makeText(this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
            return;
        } else {
            adapter.selected.add(account);
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        int count = adapter.selected.size();
        selectedCount.setText(option.maxSelectNumVisible ? count + "/" + option.maxSelectNum : String.valueOf(count));
        confirm.setEnabled(count > 0 || option.allowSelectEmpty);
    }

    private void finishWith(ArrayList<String> accounts) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(RESULT_DATA, accounts);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** The IM users whose name or account contains the search text. */
    private static class UserProvider implements IContactDataProvider {
        @Override
        public List<AbsContactItem> provide(TextQuery query) {
            List<AbsContactItem> items = new ArrayList<>();
            List<NimUserInfo> users = NIMClient.getService(UserService.class).getAllUserInfo();
            if (users == null) {
                return items;
            }
            String text = query == null ? null : query.text;
            for (NimUserInfo user : users) {
                IContact contact = ContactHelper.makeContactFromUserInfo(user);
                if (TextUtils.isEmpty(text) || contact.getDisplayName().contains(text)
                        || contact.getContactId().contains(text)) {
                    items.add(new ContactItem(contact, TYPE_CONTACT));
                }
            }
            return items;
        }
    }
}
