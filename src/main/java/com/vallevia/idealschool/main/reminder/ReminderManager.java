package com.vallevia.idealschool.main.reminder;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread count of each reminder (ReminderId) and tells the registered callbacks when one
 * changes: the main tabs' badges and the contacts' verify row.
 */
public class ReminderManager {

    private static ReminderManager instance;

    private final SparseArray<ReminderItem> items = new SparseArray<>();

    private final List<UnreadNumChangedCallback> unreadNumChangedCallbacks = new ArrayList<>();

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    private ReminderManager() {
    }

    // 会话未读数
    public void updateSessionUnreadNum(int unreadNum) {
        updateUnreadMessageNum(ReminderId.SESSION, unreadNum);
    }

    // 验证提醒未读数
    public void updateContactUnreadNum(int unreadNum) {
        updateUnreadMessageNum(ReminderId.CONTACT, unreadNum);
    }

    private void updateUnreadMessageNum(int reminderId, int unreadNum) {
        ReminderItem item = items.get(reminderId);
        if (item == null) {
            item = new ReminderItem(reminderId);
            items.put(reminderId, item);
        }
        item.setUnread(unreadNum);
        // A copy, so a callback may register or unregister while being told.
        for (UnreadNumChangedCallback cb : new ArrayList<>(unreadNumChangedCallbacks)) {
            cb.onUnreadNumChanged(item);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        if (!unreadNumChangedCallbacks.contains(cb)) {
            unreadNumChangedCallbacks.add(cb);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback cb) {
        unreadNumChangedCallbacks.remove(cb);
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
