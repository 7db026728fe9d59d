// Stand-in for the NetEase IM UIKit: the IM SDK's recent conversations, pinned ones first; a tap opens the chat.
package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the UIKit fragment, this stub has no long-press menu to pin or delete a conversation, so
 * the sticky tag only changes through the static tag helpers or elsewhere.
 */
public class RecentContactsFragment extends TFragment {

    /** The tag bit of a pinned conversation. */
    public static final long RECENT_TAG_STICKY = 1L;

    private final List<RecentContact> items = new ArrayList<>();
    private RecentAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private RecentContactsCallback callback;

    public static void addTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() | tag);
    }

    public static void removeTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() & ~tag);
    }

    public static boolean isTagSet(RecentContact recent, long tag) {
        return (recent.getTag() & tag) == tag;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
        if (adapter != null) {
            // The list may have loaded before the callback came: report its unread count now.
            refresh();
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = findView(R.id.nim_recent_list);
        emptyView = findView(R.id.nim_recent_empty);
        adapter = new RecentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRecent(items.get(position));
            }
        });
        registerObservers(true);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pins and mute changes are saved elsewhere without an event, so the list is read again.
        refresh();
    }

    @Override
    public void onDestroyView() {
        registerObservers(false);
        super.onDestroyView();
    }

    private void openRecent(RecentContact recent) {
        if (callback != null) {
            callback.onItemClick(recent);
        }
    }

    private void refresh() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                if (adapter == null || isDestroyed()) {
                    return;
                }
                items.clear();
                if (result != null) {
                    items.addAll(result);
                }
                Collections.sort(items, ORDER);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                if (callback != null) {
                    int unread = 0;
                    for (RecentContact r : items) {
                        unread += r.getUnreadCount();
                    }
                    callback.onUnreadCountChange(unread);
                }
            }
        });
    }

    private static final Comparator<RecentContact> ORDER = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact a, RecentContact b) {
            boolean pa = isTagSet(a, RECENT_TAG_STICKY);
            boolean pb = isTagSet(b, RECENT_TAG_STICKY);
            if (pa != pb) {
                return pa ? -1 : 1;
            }
            return Long.compare(b.getTime(), a.getTime());
        }
    };

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            refresh();
        }
    };

    private final Observer<List<NimUserInfo>> userObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, register);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userObserver, register);
    }

    private class RecentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_recent_contact_item, parent, false);
            }
            RecentContact recent = items.get(position);
            HeadImageView head = convertView.findViewById(R.id.nim_recent_head);
            TextView name = convertView.findViewById(R.id.nim_recent_name);
            TextView content = convertView.findViewById(R.id.nim_recent_content);
            TextView time = convertView.findViewById(R.id.nim_recent_time);
            TextView unread = convertView.findViewById(R.id.nim_recent_unread);

            if (recent.getSessionType() == SessionTypeEnum.Team) {
                Team team = NimUIKit.getTeamProvider().getTeamById(recent.getContactId());
                head.loadTeamIconByTeam(team);
                name.setText(team != null && !TextUtils.isEmpty(team.getName()) ? team.getName() : recent.getContactId());
            } else {
                head.loadBuddyAvatar(recent.getContactId());
                name.setText(UserInfoHelper.getUserDisplayName(recent.getContactId()));
            }
            content.setText(MessageActivity.getDigest(parent.getContext(), recent.getMsgType(), recent.getContent()));
            time.setText(formatTime(recent.getTime()));
            int count = recent.getUnreadCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            return convertView;
        }
    }

    private static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
