/*
 * Persists login, school, user and messaging-account state in one private SharedPreferences file,
 * through static save and get pairs that all go through saveString and getString. Objects (school,
 * user, unit list) are stored as Gson JSON strings and parsed back on read, and a stored string
 * that fails to parse is erased and read as null. Saving a null or empty string deletes the key,
 * so getters return null for anything unset or cleared unless a save method substitutes a default
 * first. The clean methods reset groups of keys by calling the savers with null.
 */
package com.vallevia.idealschool.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UserSystem;
import com.vallevia.idealschool.data.models.UsersItem;

import java.util.ArrayList;

public class Preferences {
    /**
     * One Gson instance is shared by every save and get, so objects are written and parsed with
     * the same default settings.
     */
    private static final Gson gson = new Gson();

    private static final String KEY_DS_SCHOOL_INFO = "KEY_DS_SCHOOL_INFO";
    private static final String KEY_USER_SYSTEMS = "KEY_USER_SYSTEMS";
    private static final String KEY_DS_USER = "KEY_DS_USER";
    private static final String KEY_DS_USER_TYPE = "KEY_DS_USER_TYPE";
    private static final String SESSION_ID = "SESSION_ID";
    private static final String SESSION_NAME = "SESSION_NAME";
    private static final String NAME = "NAME";

    private static final String KEY_NIM_ACCOUNT = "nim_account";
    private static final String KEY_NIM_TOKEN = "nim_token";

    private static final String KEY_DS_USER_LOGIN_NAME = "KEY_DS_USER_LOGIN_NAME";
    private static final String KEY_DS_USER_LOGIN_PASSWORD_HASH = "KEY_DS_USER_LOGIN_PASSWORD_HASH";
    private static final String KEY_DS_USER_ID = "KEY_DS_USER_ID";
    private static final String KEY_DS_AET = "KEY_DS_AET";

    /**
     * 保存aet
     */
    public static void saveAet(String aet) {
        // A null or empty AET would make saveString delete the key, so a fixed default value is
        // stored instead; after any saveAet call, getAet returns a non-null value.
        if (aet != null && aet.length() > 0) {
            saveString(KEY_DS_AET, aet);
        } else {
            saveString(KEY_DS_AET, "生产");
        }
    }

    public static String getAet() {
        String aet = getString(KEY_DS_AET);
        // saveString never stores an empty value, so in practice this check maps an absent key,
        // which getString reports as null, to null.
        if (TextUtils.isEmpty(aet)) {
            return null;
        } else {
            return aet;
        }

    }


    /**
     * 保存当前学校的信息
     *
     * @param school
     */
    public static void saveDSSchoolInfo(School school) {
        // Passing null deletes the key in saveString, which is how cleanSchoolInfo clears the
        // school.
        if (school == null) {
            saveString(KEY_DS_SCHOOL_INFO, null);
        } else {
            saveString(KEY_DS_SCHOOL_INFO, gson.toJson(school));
        }
    }

    /**
     * 获取当前学校信息
     */
    public static School getDSSchoolInfo() {
        String data = getString(KEY_DS_SCHOOL_INFO);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return gson.fromJson(data, School.class);
        } catch (Exception e) {
            // If the stored JSON cannot be turned into a School, the bad entry is deleted so later
            // reads return null at once instead of failing again; any error from that deletion is
            // ignored and null is still returned.
            try {
                saveDSSchoolInfo(null);
            } catch (Exception e1) {

            }
        }
        return null;
    }


    /**
     * 保存用户的所属单位
     *
     * @param list
     */
    public static void saveDSUserSystems(ArrayList<UserSystem> list) {
        if (list == null) {
            saveString(KEY_USER_SYSTEMS, null);
        } else {
            saveString(KEY_USER_SYSTEMS, gson.toJson(list));
        }
    }

    /**
     * 获取当前用户的所有单位
     */
    public static ArrayList<UserSystem> getDSUserSystems() {
        String data = getString(KEY_USER_SYSTEMS);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // The anonymous TypeToken carries the full ArrayList<UserSystem> type, which a class
            // literal cannot hold because of generic erasure; without it Gson would not know the
            // element type of the list.
            return gson.fromJson(data, new TypeToken<ArrayList<UserSystem>>() {
            }.getType());
        } catch (Exception e) {
            try {
                saveDSUserSystems(null);
            } catch (Exception e1) {

            }
        }
        return null;
    }

    /**
     * 保存当前用户的信息
     *
     * @param user
     */
    public static void saveDSUserInfo(UsersItem user) {
        if (user == null) {
            saveString(KEY_DS_USER, null);
        } else {
            saveString(KEY_DS_USER, gson.toJson(user));
        }
    }

    /**
     * 获取当前用户的信息
     */
    public static UsersItem getDSUserInfo() {
        String data = getString(KEY_DS_USER);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return gson.fromJson(data, UsersItem.class);
        } catch (Exception e) {
            // Same recovery as for the school info: an unparseable user entry is removed and null
            // returned.
            try {
                saveDSUserInfo(null);
            } catch (Exception e1) {

            }
        }
        return null;
    }


    /**
     * 保存当用户的类型
     */
    public static void saveUserType(String type) {
        // A null type is stored as "1" rather than removed, so after cleanDSLoginInfo getUserType
        // returns "1", not null.
        if (null == type) {
            saveString(KEY_DS_USER_TYPE, "1");
        } else {
            saveString(KEY_DS_USER_TYPE, type);
        }
    }

    /**
     * 保存当用户的sessionID
     */
    public static void saveSessionID(String SessionID) {
        // Storing "" makes saveString delete the key, so getSessionId returns null after a null
        // save; saveSessionName and saveName behave the same way.
        if (null == SessionID) {
            saveString(SESSION_ID, "");
        } else {
            saveString(SESSION_ID, SessionID);
        }
    }

    /**
     * 保存当用户的session_name
     */
    public static void saveSessionName(String SessionName) {
        if (null == SessionName) {
            saveString(SESSION_NAME, "");
        } else {
            saveString(SESSION_NAME, SessionName);
        }
    }

    /**
     * 保存当用户的名称
     */
    public static void saveName(String Name) {
        if (null == Name) {
            saveString(NAME, "");
        } else {
            saveString(NAME, Name);
        }
    }

    /**
     * Returns null when no type has been saved.
     */
    public static String getUserType() {
        return getString(KEY_DS_USER_TYPE);
    }

    public static String getSessionId() {
        return getString(SESSION_ID);
    }

    public static String getSessionName() {
        return getString(SESSION_NAME);
    }

    public static String getName() {
        return getString(NAME);
    }

    /**
     * 保存当前用户登录的账号.
     */
    public static void saveDSUserLoginName(String userName) {
        // No default here, so a null or empty login name removes the stored one.
        saveString(KEY_DS_USER_LOGIN_NAME, userName);
    }

    public static String getDSUserLoginName() {
        return getString(KEY_DS_USER_LOGIN_NAME);
    }

    public static void saveDSUserLoginPasswordHash(String password) {
        // Stores whatever string the caller passes under the hash key; this method does no hashing
        // itself.
        saveString(KEY_DS_USER_LOGIN_PASSWORD_HASH, password);
    }

    public static String getDSUserLoginPasswordHash() {
        return getString(KEY_DS_USER_LOGIN_PASSWORD_HASH);
    }

    /**
     * 保存当前登录的用户ID
     */
    public static void saveDSUserID(String userId) {
        saveString(KEY_DS_USER_ID, userId);
    }

    public static String getDSUserID() {
        return getString(KEY_DS_USER_ID);
    }


    /**
     * NIM的用户账号信息
     */
    public static void saveNIMUserAccount(String account) {
        saveString(KEY_NIM_ACCOUNT, account);
    }

    public static String getNIMUserAccount() {
        return getString(KEY_NIM_ACCOUNT);
    }

    public static void saveNIMUserToken(String token) {
        saveString(KEY_NIM_TOKEN, token);
    }

    public static String getNIMUserToken() {
        return getString(KEY_NIM_TOKEN);
    }

    /**
     * 保存一个字符串, 空值时删除该键
     *
     * @param key
     * @param value
     */
    private static void saveString(String key, String value) {
        // Each call opens a new editor and commits at once; commit writes synchronously and
        // returns a success flag that is ignored here.
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Both null and "" remove the key, which is why every getter can treat null as not set.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * 获取之前保存的字符串.
     *
     * @param key
     */
    private static String getString(String key) {
        // null is the default returned for a missing key.
        return getSharedPreferences().getString(key, null);
    }

    private static SharedPreferences getSharedPreferences() {
        // Every call looks up the same file "IdealSchoolData" in private mode through the context
        // held by IdealSchoolCache, so all keys in this class share one file.
        return IdealSchoolCache.getContext().getSharedPreferences("IdealSchoolData", Context.MODE_PRIVATE);
    }

    /**
     * 清空数据
     */
    public static void cleanSchoolInfo() {
        saveDSSchoolInfo(null);
    }

    /**
     * 清空数据
     */
    public static void cleanDSLoginInfo() {
        // Clears the user ID, login name, password hash and unit list, and resets the user type to
        // "1"; session ID, session name, name, user info, school info and AET are left as they
        // were.
        saveDSUserID(null);
        saveDSUserLoginName(null);
        saveDSUserLoginPasswordHash(null);
        saveUserType(null);
        saveDSUserSystems(null);
    }

    /**
     * 清空数据
     */
    public static void cleanNimInfo() {
        // Removes both messaging-account keys, since null values delete them in saveString.
        saveNIMUserAccount(null);
        saveNIMUserToken(null);
    }

}
