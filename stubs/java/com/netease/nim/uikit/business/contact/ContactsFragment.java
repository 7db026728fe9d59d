// Stand-in for the NetEase IM UIKit: the contacts list - the app's function rows, then the star contacts.
package com.netease.nim.uikit.business.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.contact.ContactsCustomization;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the app's function rows, then whatever the provider given to setStarContactsProvider
 * returns (no contacts when none is set). It posts a first load after creation and reloads on each
 * resume after the first. The UIKit's contacts fragment loads all friends, keeps a letter index
 * and reloads on friend and profile change notices; this stub has no letter index and registers no
 * observers.
 */
public class ContactsFragment extends TFragment {

    // Item types: the function rows are type 0, the star contacts type 1.
    private static final int TYPE_FUNC = 0;
    private static final int TYPE_CONTACT = 1;

    private ListView listView;

    private ContactDataAdapter adapter;

    private IContactDataProvider starContactsProvider;

    private ContactsCustomization customization;

    private boolean loaded;

    private boolean resumed;

    public void setStarContactsProvider(IContactDataProvider provider) {
        this.starContactsProvider = provider;
    }

    public void setContactsCustomization(ContactsCustomization customization) {
        this.customization = customization;
        if (adapter != null) {
            adapter.addViewHolder(TYPE_FUNC, customization.onGetFuncViewHolderClass());
            listView.setAdapter(adapter); // the view type count has changed
            reload();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = findView(R.id.contact_list_view);
        adapter = new ContactDataAdapter(getActivity(), new ContactGroupStrategy(), new IContactDataProvider() {
            @Override
            public List<AbsContactItem> provide(TextQuery query) {
                IContactDataProvider provider = starContactsProvider;
                return provider == null ? new ArrayList<AbsContactItem>() : provider.provide(query);
            }
        }) {
            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return customization == null ? null : customization.onGetFuncItems();
            }
        };
        adapter.addViewHolder(LabelItem.TYPE, LabelHolder.class);
        adapter.addViewHolder(TYPE_CONTACT, ContactHolder.class);
        if (customization != null) {
            adapter.addViewHolder(TYPE_FUNC, customization.onGetFuncViewHolderClass());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AbsContactItem item = (AbsContactItem) adapter.getItem(position - listView.getHeaderViewsCount());
                if (item instanceof ContactItem) {
                    if (NimUIKitImpl.getContactEventListener() != null) {
                        NimUIKitImpl.getContactEventListener().onItemClick(getActivity(),
                                ((ContactItem) item).getContact().getContactId());
                    }
                } else if (item != null && customization != null) {
                    customization.onFuncItemClick(item);
                }
            }
        });
        // The host usually sets the customization right after adding this fragment, which loads.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!loaded && !isDestroyed()) {
                    reload();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stars may have changed on a profile page.
        if (resumed && loaded) {
            reload();
        }
        resumed = true;
    }

    private void reload() {
        loaded = true;
        adapter.load(true);
    }
}
