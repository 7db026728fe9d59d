// Stand-in for the NetEase IM SDK (not served by any registry): profiles and the signed-in account's mute list.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCore implements UserService, UserServiceObserve, FriendService {
    private final Observers<List<NimUserInfo>> updateObservers = new Observers<>();
    /** Signed-in account (lower case) -> accounts it muted. */
    private final Map<String, Set<String>> muted = new HashMap<>();

    @Override
    public NimUserInfo getUserInfo(String account) {
        synchronized (ImCore.LOCK) {
            UserRecord u = ImCore.user(account);
            return u == null ? null : u.copy();
        }
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        if (accounts != null) {
            for (String a : accounts) {
                NimUserInfo u = getUserInfo(a);
                if (u != null) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    @Override
    public List<NimUserInfo> getAllUserInfo() {
        List<NimUserInfo> list = new ArrayList<>();
        synchronized (ImCore.LOCK) {
            for (UserRecord u : ImCore.users().values()) {
                list.add(u.copy());
            }
        }
        return list;
    }

    /**
     * Answers from the same in-process profiles as getUserInfoList, whereas the SDK fetches fresh
     * profiles from its server.
     */
    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        return SimpleFuture.success(getUserInfoList(accounts));
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        UserRecord copy;
        synchronized (ImCore.LOCK) {
            UserRecord u = ImCore.user(ImCore.account);
            if (u == null) {
                return SimpleFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            // Only the AVATAR field is applied and every other field in the map is ignored,
            // whereas the SDK updates each field given.
            for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                if (e.getKey() == UserInfoFieldEnum.AVATAR) {
                    u.avatar = e.getValue() == null ? null : String.valueOf(e.getValue());
                }
            }
            copy = u.copy();
        }
        updateObservers.post(Collections.<NimUserInfo>singletonList(copy));
        return SimpleFuture.success(null);
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        updateObservers.register(observer, register);
    }

    @Override
    public InvocationFuture<Void> setMessageNotify(String account, boolean notify) {
        synchronized (ImCore.LOCK) {
            if (ImCore.account == null) {
                return SimpleFuture.failed(ResponseCode.RES_ECONNECTION);
            }
            UserRecord u = ImCore.user(account);
            if (u == null) {
                return SimpleFuture.failed(ResponseCode.RES_ENONEXIST);
            }
            Set<String> set = muteSet();
            if (notify) {
                set.remove(u.account);
            } else {
                set.add(u.account);
            }
        }
        return SimpleFuture.success(null);
    }

    @Override
    public boolean isNeedMessageNotify(String account) {
        synchronized (ImCore.LOCK) {
            UserRecord u = ImCore.user(account);
            return u == null || !muteSet().contains(u.account);
        }
    }

    private Set<String> muteSet() {
        String me = ImCore.key(ImCore.account);
        Set<String> set = muted.get(me);
        if (set == null) {
            set = new LinkedHashSet<>();
            if (me != null) {
                muted.put(me, set);
            }
        }
        return set;
    }
}
