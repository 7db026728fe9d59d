package com.vallevia.idealschool;

import android.content.Context;

import com.vallevia.idealschool.main.activity.WelcomeActivity;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import java.io.File;

/**
 * Builds the options the IM SDK is started with.
 */
public class NimSDKOptionConfig {

    public static SDKOptions getSDKOptions(Context context) {
        SDKOptions options = new SDKOptions();

        // 状态栏通知：点击通知打开欢迎页，由它分发到主界面
        options.statusBarNotificationConfig = loadStatusBarNotificationConfig();

        // SDK 的数据与缓存目录
        options.sdkStorageRootPath = getAppCacheDir(context);
        return options;
    }

    /**
     * The SDK's cache folder: the app's external cache dir (its internal cache dir when there is
     * no external storage) plus "/nim".
     */
    static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + "/nim";
    }

    // 默认通知配置，同时存入 IdealSchoolCache 供登录后使用
    private static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.notificationEntrance = WelcomeActivity.class;
        config.notificationSmallIconId = R.mipmap.ic_launcher;
        IdealSchoolCache.setNotificationConfig(config);
        return config;
    }
}
