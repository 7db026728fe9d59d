package com.vallevia.idealschool.main.helper;

import com.vallevia.idealschool.main.reminder.ReminderManager;

/**
 * The unread count of system (verify) messages shown on the contacts' verify row.
 */
public class SystemMessageUnreadManager {

    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();

    private int sysMsgUnreadCount = 0;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    private SystemMessageUnreadManager() {
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    /**
     * Also updates the contact reminder, so the tab badge and the verify row follow.
     */
    public synchronized void setSysMsgUnreadCount(int unreadCount) {
        this.sysMsgUnreadCount = unreadCount;
        ReminderManager.getInstance().updateContactUnreadNum(unreadCount);
    }
}
