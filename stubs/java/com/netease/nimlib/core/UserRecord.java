// Stand-in for the NetEase IM SDK (not served by any registry): one account: its token and its profile.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserRecord implements NimUserInfo, Cloneable {
    final String account;
    final String token;
    String name;
    String avatar;
    String mobile;

    UserRecord(String account, String token, String name, String avatar) {
        this.account = account;
        this.token = token;
        this.name = name;
        this.avatar = avatar;
    }

    UserRecord copy() {
        try {
            return (UserRecord) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getMobile() {
        return mobile;
    }
}
