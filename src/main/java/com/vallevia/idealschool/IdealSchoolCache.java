/*
 * Static store shared across the process for the application context, the NIM account, the DS
 * login name and user id, the status bar notification config and a main-task-launching flag.
 * IdealSchoolApp sets the context, and it sets the three account fields when saved credentials
 * exist. clear() resets only those three fields, and setting the NIM account also hands it to
 * NimUIKit.
 */
package com.vallevia.idealschool;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class IdealSchoolCache {
    /**
     * Both setters store getApplicationContext(), so this static field never holds an activity.
     */
    private static Context context;
    private static boolean mainTaskLaunching;
    private static StatusBarNotificationConfig notificationConfig;

    private static String nim_account;
    private static String ds_login_name;
    private static String ds_user_id;

    // cache cleared
    public static void clear() {
        // The context, the notification config and the launching flag survive clear().
        nim_account = null;
        ds_login_name = null;
        ds_user_id = null;
    }

    public static String getNIMAccount() {
        return nim_account;
    }

    public static void setNIMAccount(String nim_account) {
        IdealSchoolCache.nim_account = nim_account;
        // Keeps UIKit's account in step with this cache. clear() does not go through this setter,
        // so UIKit keeps its account after a clear.
        NimUIKit.setAccount(nim_account);
    }

    public static String getDSLoginName() {
        return ds_login_name;
    }

    public static void setDSLoginName(String ds_login_name) {
        IdealSchoolCache.ds_login_name = ds_login_name;
    }

    public static String getDSUserID() {
        return ds_user_id;
    }

    public static void setDSUserID(String ds_user_id) {
        IdealSchoolCache.ds_user_id = ds_user_id;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        IdealSchoolCache.notificationConfig = notificationConfig;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Any context may be passed in, since only its application context is kept.
        IdealSchoolCache.context = context.getApplicationContext();
    }

    public static void setApplication(IdealSchoolApp app) {
        IdealSchoolCache.context = app.getApplicationContext();
    }

    public static void setMainTaskLaunching(boolean mainTaskLaunching) {
        IdealSchoolCache.mainTaskLaunching = mainTaskLaunching;
    }

    public static boolean isMainTaskLaunching() {
        return mainTaskLaunching;
    }
}
