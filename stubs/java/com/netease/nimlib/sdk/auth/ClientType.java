// Stand-in for the NetEase IM SDK (not served by any registry): the kinds of client an account can be signed in from.
package com.netease.nimlib.sdk.auth;

public interface ClientType {
    int UNKNOW = 0;
    int Android = 1;
    int iOS = 2;
    int Windows = 4;
    int Web = 16;
    int REST = 32;
    int MAC = 64;
}
