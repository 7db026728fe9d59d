package com.vallevia.idealschool.main.reminder;

/**
 * The unread count of one reminder (a ReminderId), as ReminderManager hands it to its callbacks.
 */
public class ReminderItem {
    private final int id;
    private int unread;

    public ReminderItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
