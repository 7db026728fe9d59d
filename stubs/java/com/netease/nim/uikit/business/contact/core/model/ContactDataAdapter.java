// Stand-in for the NetEase IM UIKit: list adapter that loads contact items off the main thread and shows them grouped.
package com.netease.nim.uikit.business.contact.core.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.query.IContactDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextComparator;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndex;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContactDataAdapter extends BaseAdapter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    private final ContactGroupStrategy groupStrategy;

    private final IContactDataProvider dataProvider;

    private final SparseArray<Class<? extends AbsContactViewHolder<? extends AbsContactItem>>> viewHolderMap = new SparseArray<>();

    // One worker per adapter, so the provider never runs twice at once; it ends when idle.
    private final ThreadPoolExecutor worker;

    private List<AbsContactItem> rows = new ArrayList<>();

    // Row of each group's first row, kept in this one map for the letter index.
    private final Map<String, Integer> indexes = new HashMap<>();

    private ContactItemFilter filter;

    public ContactItemFilter disableFilter;

    private TextQuery query;

    private volatile int taskId;

    public ContactDataAdapter(Context context, ContactGroupStrategy groupStrategy, IContactDataProvider dataProvider) {
        this.context = context;
        this.groupStrategy = groupStrategy;
        this.dataProvider = dataProvider;
        worker = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "contact-data");
                thread.setDaemon(true);
                return thread;
            }
        });
        worker.allowCoreThreadTimeOut(true);
    }

    public Context getContext() {
        return context;
    }

    public void addViewHolder(int itemType, Class<? extends AbsContactViewHolder<? extends AbsContactItem>> viewHolder) {
        viewHolderMap.put(itemType, viewHolder);
    }

    /** Items the filter matches are left out of the list. */
    public void setFilter(ContactItemFilter filter) {
        this.filter = filter;
    }

    /** Items this filter matches are shown disabled. */
    public void setDisableFilter(ContactItemFilter disableFilter) {
        this.disableFilter = disableFilter;
    }

    /** The query of the shown list, null after a plain load. */
    public TextQuery getQuery() {
        return query;
    }

    /** Loads the whole list again. */
    public void load(boolean reload) {
        // This stub ignores the reload flag and always starts a new load; the UIKit's adapter
        // skips the load when the flag is false and it already holds data.
        startTask(null);
    }

    /** Loads the list for the search text. */
    public void query(String text) {
        startTask(new TextQuery(text));
    }

    public LivIndex createLivIndex(ListView lv, LetterIndexView liv, TextView tvHit, ImageView ivBk) {
        return new LivIndex(lv, liv, tvHit, ivBk, indexes);
    }

    /** Called on the main thread before each load. */
    protected void onPreReady() {
    }

    /** Called on the main thread once a load is shown; empty when it gave no data items. */
    protected void onPostLoad(boolean empty, String queryText, boolean all) {
    }

    /** Rows shown above the data items, outside the groups; null for none. Called on the worker thread. */
    protected List<AbsContactItem> onNonDataItems() {
        return null;
    }

    private void startTask(final TextQuery textQuery) {
        final int id = ++taskId;
        onPreReady();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (id != taskId) {
                    return; // a newer load replaces this one
                }
                List<AbsContactItem> items = null;
                List<AbsContactItem> nonDataRows = null;
                try {
                    items = dataProvider.provide(textQuery);
                    // Like the data, the non-data rows may wait on the network: both are made here.
                    nonDataRows = onNonDataItems();
                } finally {
                    final List<AbsContactItem> result = items;
                    final List<AbsContactItem> nonData = nonDataRows;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id == taskId) {
                                onLoaded(textQuery, result, nonData);
                            }
                        }
                    });
                }
            }
        });
    }

    private void onLoaded(TextQuery textQuery, List<AbsContactItem> items, List<AbsContactItem> nonData) {
        List<AbsContactItem> ungrouped = new ArrayList<>();
        Map<String, List<AbsContactItem>> groups = new LinkedHashMap<>();
        int count = 0;
        if (items != null) {
            for (AbsContactItem item : items) {
                if (item == null || (filter != null && filter.filter(item))) {
                    continue;
                }
                if (!(item instanceof LabelItem)) {
                    count++;
                }
                String group = groupStrategy.belongs(item);
                if (group == null || !groupStrategy.has(group)) {
                    ungrouped.add(item);
                    continue;
                }
                List<AbsContactItem> members = groups.get(group);
                if (members == null) {
                    members = new ArrayList<>();
                    groups.put(group, members);
                }
                members.add(item);
            }
        }
        List<String> order = new ArrayList<>(groups.keySet());
        Collections.sort(order, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return groupStrategy.getOrder(a) - groupStrategy.getOrder(b);
            }
        });

        List<AbsContactItem> newRows = new ArrayList<>();
        if (nonData != null) {
            newRows.addAll(nonData);
        }
        newRows.addAll(ungrouped);
        indexes.clear();
        for (String group : order) {
            indexes.put(group, newRows.size());
            String title = groupStrategy.getTitle(group);
            if (title != null) {
                newRows.add(new LabelItem(title));
            }
            List<AbsContactItem> members = groups.get(group);
            Collections.sort(members, BY_NAME);
            newRows.addAll(members);
        }

        query = textQuery;
        rows = newRows;
        notifyDataSetChanged();
        onPostLoad(count == 0, textQuery == null ? null : textQuery.text, textQuery == null);
    }

    // Contacts by display name; other items keep their order.
    private static final Comparator<AbsContactItem> BY_NAME = new Comparator<AbsContactItem>() {
        @Override
        public int compare(AbsContactItem a, AbsContactItem b) {
            if (a instanceof ContactItem && b instanceof ContactItem) {
                return TextComparator.compare(((ContactItem) a).getContact().getDisplayName(),
                        ((ContactItem) b).getContact().getDisplayName());
            }
            return 0;
        }
    };

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Labels and the items the disable filter matches are disabled. */
    @Override
    public boolean isEnabled(int position) {
        AbsContactItem item = (AbsContactItem) getItem(position);
        if (item == null || item instanceof LabelItem) {
            return false;
        }
        return disableFilter == null || !disableFilter.filter(item);
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewHolderMap.size());
    }

    @Override
    public int getItemViewType(int position) {
        AbsContactItem item = (AbsContactItem) getItem(position);
        int index = item == null ? -1 : viewHolderMap.indexOfKey(item.getItemType());
        return index < 0 ? IGNORE_ITEM_VIEW_TYPE : index;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsContactItem item = (AbsContactItem) getItem(position);
        Class<? extends AbsContactViewHolder<? extends AbsContactItem>> holderClass =
                item == null ? null : viewHolderMap.get(item.getItemType());
        if (holderClass == null) {
            return new View(context); // no view holder for this item type
        }
        AbsContactViewHolder holder;
        if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == holderClass) {
            holder = (AbsContactViewHolder) convertView.getTag();
        } else {
            try {
                Constructor<? extends AbsContactViewHolder<? extends AbsContactItem>> constructor = holderClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                holder = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + holderClass.getName(), e);
            }
            holder.create(context);
            holder.getView().setTag(holder);
        }
        holder.refresh(this, position, item);
        return holder.getView();
    }
}
