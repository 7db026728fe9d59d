// Stand-in for the NetEase IM SDK (not served by any registry): sign-in service. A wrong token fails with 302, an unknown account with 404.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();

    /** The client type of the client that kicked this one out, 0 when none did. */
    int getKickedClientType();
}
