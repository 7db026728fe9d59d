/*
 * Ends a signed-in session in one static call. It first logs out of the NimUIKit layer, then
 * clears the app cache, the stored login and NIM preferences, the drop manager and the selection
 * singleton.
 */
package com.vallevia.idealschool.login;

import android.content.Context;

import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ui.drop.DropManager;

/**
 * 注销帮助类
 */
public class LogoutHelper {

    public static void logout() {
        // 退出登录
        NimUIKit.logout();

        // 清理缓存&注销监听&清除状态
        IdealSchoolCache.clear();
        Preferences.cleanDSLoginInfo();
        Preferences.cleanNimInfo();
        DropManager.getInstance().destroy();
        SelectArrayManager.delSingleton();


        // This runs after IdealSchoolCache.clear() but still takes its context from that cache, so
        // it relies on clear() leaving the context available. It wipes the same "setting" file
        // where SchoolSelectActivity stores "innertime", and commit() writes it synchronously.
        IdealSchoolCache.getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
