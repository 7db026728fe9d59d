package com.vallevia.idealschool.common.util.sys;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SysInfoUtil {

    /**
     * True when the app's task already holds other activities besides the caller, i.e. the app
     * was running and has been brought back to the front.
     */
    public static boolean stackResumed(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        ComponentName base = task.baseActivity;
        return base != null && context.getPackageName().equals(base.getPackageName()) && task.numActivities > 1;
    }
}
