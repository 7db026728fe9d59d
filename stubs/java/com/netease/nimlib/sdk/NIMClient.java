// Stand-in for the NetEase IM SDK (not served by any registry): entry point; init signs in with the given LoginInfo, getService hands out the in-process services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.core.AuthCore;
import com.netease.nimlib.core.ImCore;
import com.netease.nimlib.core.MixPushCore;
import com.netease.nimlib.core.MsgCore;
import com.netease.nimlib.core.NosCore;
import com.netease.nimlib.core.TeamCore;
import com.netease.nimlib.core.UserCore;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static volatile Map<Class<?>, Object> services;

    static {
        install();
    }

    private static void install() {
        Map<Class<?>, Object> map = new HashMap<>();
        for (Object s : new Object[]{new AuthCore(), new UserCore(), new MsgCore(), new TeamCore(), new NosCore(),
                new MixPushCore()}) {
            for (Class<?> c : s.getClass().getInterfaces()) {
                map.put(c, s);
            }
        }
        services = map;
    }

    /**
     * Starts the in-process service afresh, as at a process start (no observers, messages or teams), keeps the
     * context, and with info signs in at once (status LOGINED, or PWD_ERROR for a refused token).
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        install();
        ImCore.init(context);
        ((AuthCore) getService(AuthService.class)).autoLogin(info);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            throw new IllegalArgumentException("no service " + clazz.getName());
        }
        return (T) s;
    }

    public static StatusCode getStatus() {
        return ImCore.getStatus();
    }

    /** The stand-in shows no status-bar notices, so there is nothing to switch. */
    public static void toggleNotification(boolean on) {
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
    }
}
