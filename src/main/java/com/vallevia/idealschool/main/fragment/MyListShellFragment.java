/*
 * Builds the "me" tab once it becomes current: a head row, a spacer and a feedback row, with a
 * log-out button as a footer. Row taps are mapped to actions by each item's id. onResume refreshes
 * the rows after the tab has been initialised, so profile changes made on other screens show up.
 */
package com.vallevia.idealschool.main.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallevia.idealschool.R;
import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.my.activity.SettingsActivity;
import com.vallevia.idealschool.my.adapter.MySettingsAdapter;
import com.vallevia.idealschool.my.model.SettingTemplate;
import com.netease.nim.uikit.api.NimUIKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面: the own head row (opens the own profile), feedback, and the log-out button.
 */
public class MyListShellFragment extends MainTabFragment {
    /**
     * Item ids that onListItemClick switches on.
     */
    private static final int TAG_HEAD = 1;
    private static final int TAG_FEEDBACK = 2;

    private final List<SettingTemplate> items = new ArrayList<>();
    private MySettingsAdapter adapter;

    public MyListShellFragment() {
        setContainerId(3);
    }

    @Override
    protected void onInit() {
        items.clear();
        // The head row has no title, only the id and the number passed to SettingTemplate.
        items.add(new SettingTemplate(TAG_HEAD, 10));
        items.add(SettingTemplate.add10dpLine());
        items.add(new SettingTemplate(TAG_FEEDBACK, getString(R.string.feedback), 6));

        ListView listView = findView(R.id.settings_listview);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.settings_logout_footer, listView, false);
        // The footer is added before setAdapter and is not selectable, so the list treats it as a
        // plain button holder.
        listView.addFooterView(footer, null, false);
        footer.findViewById(R.id.settings_button_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out goes through MainActivity so that the main screen closes together
                // with the sign-out.
                MainActivity.logout(getActivity(), false);
            }
        });
        adapter = new MySettingsAdapter(getActivity(), null, items, R.layout.setting_my_item_base);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position items.size(), so this check keeps taps on it away
                // from items.get.
                if (position < items.size()) {
                    onListItemClick(items.get(position));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The own name and avatar may have changed on the profile screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onListItemClick(SettingTemplate item) {
        switch (item.getId()) {
            case TAG_HEAD:
                // The head row opens the profile of the signed-in account.
                NewUserProfileSettingActivity.start(getActivity(), NimUIKit.getAccount());
                break;
            case TAG_FEEDBACK:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
        }
    }
}
