package com.vallevia.idealschool.main.reminder;

public class ReminderId {
    public static final int INVALID = -1;

    public static final int SESSION = 0;
    public static final int CONTACT = 1;
    public static final int APPS = 2;
    public static final int MY = 3;
}
