// Stand-in for the NetEase IM SDK (not served by any registry): the in-process state shared by the services: context, accounts, the signed-in account and its status.
package com.netease.nimlib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.StatusCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ImCore {
    static final Object LOCK = new Object();

    static Context context;

    static volatile String account;
    static volatile StatusCode status = StatusCode.UNLOGIN;

    private static Map<String, UserRecord> users;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
        synchronized (LOCK) {
            users = null;
            account = null;
            status = StatusCode.UNLOGIN;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static StatusCode getStatus() {
        return status;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String key(String account) {
        return account == null ? null : account.toLowerCase(Locale.ROOT);
    }

    /** The account's record (case-insensitive), or null. Call under LOCK. */
    static UserRecord user(String account) {
        return account == null ? null : users().get(key(account));
    }

    /** All accounts, read once from the class-path resource /stubs/school.json ("users": accid, token, name, avatar, mobile). */
    static Map<String, UserRecord> users() {
        if (users == null) {
            users = new LinkedHashMap<>();
            try (InputStream in = ImCore.class.getResourceAsStream("/stubs/school.json")) {
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    JSONArray list = new JSONObject(out.toString("UTF-8")).optJSONArray("users");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject u = list.getJSONObject(i);
                        String accid = u.optString("accid", "");
                        if (!accid.isEmpty()) {
                            UserRecord record = new UserRecord(accid, u.optString("token", ""),
                                    u.optString("name", accid), u.optString("avatar", ""));
                            record.mobile = u.optString("mobile", null);
                            users.put(key(accid), record);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("bad /stubs/school.json", e);
            }
        }
        return users;
    }
}
