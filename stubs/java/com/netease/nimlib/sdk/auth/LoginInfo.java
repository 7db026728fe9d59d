// Stand-in for the NetEase IM SDK (not served by any registry): the account and token a client signs in with.
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    /** The stand-in serves one app, so the app key is not kept. */
    public LoginInfo(String account, String token, String appKey) {
        this(account, token);
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean valid() {
        return account != null && !account.isEmpty() && token != null && !token.isEmpty();
    }
}
