// Stand-in for the NetEase IM SDK (not served by any registry): online status of the signed-in client.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT, PWD_ERROR
}
