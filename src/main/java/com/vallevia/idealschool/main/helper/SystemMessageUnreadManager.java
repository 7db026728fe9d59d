package com.vallevia.idealschool.main.helper;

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
}
