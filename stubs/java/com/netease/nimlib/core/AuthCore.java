// Stand-in for the NetEase IM SDK (not served by any registry): sign-in against the accounts of /stubs/school.json, and the online-status observers.
package com.netease.nimlib.core;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class AuthCore implements AuthService, AuthServiceObserver {
    private final Observers<StatusCode> statusObservers = new Observers<>();
    private int kickedClientType;

    /** Checks the account and token: 200, 414 (empty), 404 (unknown account) or 302 (wrong token). */
    int check(LoginInfo info) {
        if (info == null || !info.valid()) {
            return ResponseCode.RES_EPARAM;
        }
        synchronized (ImCore.LOCK) {
            UserRecord u = ImCore.user(info.getAccount());
            if (u == null) {
                return ResponseCode.RES_ENONEXIST;
            }
            if (!u.token.equals(info.getToken())) {
                return ResponseCode.RES_EUIDPASS;
            }
            ImCore.account = u.account;
        }
        kickedClientType = 0;
        setStatus(StatusCode.LOGINED);
        return ResponseCode.RES_SUCCESS;
    }

    /** The sign-in NIMClient.init does with stored login info; a refused token leaves PWD_ERROR. */
    public void autoLogin(LoginInfo info) {
        ImCore.account = null;
        if (info == null) {
            ImCore.status = StatusCode.UNLOGIN;
        } else if (check(info) != ResponseCode.RES_SUCCESS) {
            setStatus(StatusCode.PWD_ERROR);
        }
    }

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = check(info);
        return code == ResponseCode.RES_SUCCESS ? SimpleFuture.success(info) : SimpleFuture.<LoginInfo>failed(code);
    }

    @Override
    public void logout() {
        ImCore.account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    @Override
    public int getKickedClientType() {
        return kickedClientType;
    }

    /** The signed-in account was signed in from another client (its client type, e.g. 16 for web): this client is signed out with KICKOUT. */
    public void kickOut(int clientType) {
        kickedClientType = clientType;
        ImCore.account = null;
        setStatus(StatusCode.KICKOUT);
    }

    private void setStatus(StatusCode code) {
        ImCore.status = code;
        statusObservers.post(code);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        statusObservers.register(observer, register);
    }
}
