/*
 * Picks the backend environment from a label string and derives three things from it: the API base
 * URL, an isDebug flag in the "setting" shared preferences, and string resource IDs for the app
 * tabs. The label is read through getAet, which tries the in-memory field first, then the copy
 * saved via Preferences, then "生产" as the default. getBaseUrl and getID test the label in the same
 * order, so a label resolves to the same environment in both. A setAet call changes what every
 * later call returns.
 */
package com.vallevia.idealschool.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.R;
import com.vallevia.idealschool.config.preference.Preferences;

public class UrlConfig {

    public static final String debugUrl = "http://school.example/server/api/";
    public static final String proUrl = "http://school.example/server/api/";
    public static final String testUrl = "http://test.school.example/server/api/";
    public static final String devUrl = "http://dev.school.example/server/api/";

    /**
     * Null until setAet runs, which makes getAet fall back to the saved preference.
     */
    private static String aet;

    public static void setAet(String newAet) {
        // Must come first, because getBaseUrl on the next line reads the label back through getAet
        // and would otherwise still see the previous one.
        aet = newAet;
        G.API.URL_API_BASE = UrlConfig.getBaseUrl();
        G.API.refreshServerUrl();

        Preferences.saveAet(aet);
        // Production, or any label containing "缓存", stores isDebug as false. For example, "测试缓存"
        // stores false while getBaseUrl still returns testUrl. newAet must be non-null, because it
        // is dereferenced here. commit writes synchronously.
        if (aet.equals("生产") || aet.contains("缓存")){
            SharedPreferences sp = IdealSchoolCache.getContext().
                    getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isDebug", false);
            editor.commit();
        }else{
            SharedPreferences sp = IdealSchoolCache.getContext().
                    getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isDebug", true);
            editor.commit();
        }
    }

    public static String getAet() {
        if (aet != null && aet.length() > 0) {
            return aet;
        }

        String savedAet = Preferences.getAet();
        if (savedAet != null && savedAet.length() > 0) {
            return savedAet;
        }

        return "生产";
    }

    /**
     * 根据aet类型，获取baseUrl
     */
    public static String getBaseUrl() {
        // The backend replacement of this machine (stubs.server.SchoolServer), when set
        String server = System.getProperty("idealschool.server");
        // A non-empty idealschool.server system property overrides every label and is returned
        // unchanged.
        if (server != null && server.length() > 0) {
            return server;
        }
        String aetType = getAet();

        // This test is an exact match, while the tests below are substring matches checked in
        // order. So a label containing both "开发" and "测试" gets devUrl, and "生产缓存" falls through to
        // proUrl.
        if (aetType.equals("生产")) {
            return proUrl;
        } else if (aetType.contains("开发")) {
            return devUrl;
        } else if (aetType.contains("测试")) {
            return testUrl;
        } else {
            return proUrl;
        }
    }

    /**
     * 根据aet获取对应应用ID
     */
    public static int getID(String key) {
        // Keys are compared case-sensitively, and a null key throws.
        String aetType = getAet();

        if (aetType.equals("生产")) {
            if (key.equals("manager")) {
                return R.string.main_tab_apps_manage;
            }else if(key.equals("study")){
                return R.string.main_tab_apps_study;
            }else if (key.equals("sstudy")){
                return R.string.main_tab_apps_sstudy;
            }
        } else if (aetType.contains("开发")) {
            if (key.equals("manager")) {
                return R.string.main_tab_apps_manage_dev;
            }else if(key.equals("study")){
                // "缓存" switches to the 1-suffixed resources only for study and sstudy in the dev
                // and test branches. For example, "测试缓存" with "study" gives
                // main_tab_apps_study_test1.
                if (aetType.contains("缓存")) {
                    return R.string.main_tab_apps_study_dev1;
                }else{
                    return R.string.main_tab_apps_study_dev;
                }
            }else if (key.equals("sstudy")){
                if (aetType.contains("缓存")) {
                    return R.string.main_tab_apps_sstudy_dev1;
                }else{
                    return R.string.main_tab_apps_sstudy_dev;
                }
            }
        } else if (aetType.contains("测试")) {
            if (key.equals("manager")) {
                return R.string.main_tab_apps_manage_test;
            }else if(key.equals("study")){
                if (aetType.contains("缓存")) {
                    return R.string.main_tab_apps_study_test1;
                }else{
                    return R.string.main_tab_apps_study_test;
                }
            }else if (key.equals("sstudy")){
                if (aetType.contains("缓存")) {
                    return R.string.main_tab_apps_sstudy_test1;
                }else{
                    return R.string.main_tab_apps_sstudy_test;
                }
            }
        } else {
            if (key.equals("manager")) {
                return R.string.main_tab_apps_manage;
            }else if(key.equals("study")){
                return R.string.main_tab_apps_study;
            }else if (key.equals("sstudy")){
                return R.string.main_tab_apps_sstudy;
            }
        }
        // Returned for any key other than manager, study or sstudy.
        return R.string.app_name;
    }
}
