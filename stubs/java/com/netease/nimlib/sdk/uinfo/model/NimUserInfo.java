// Stand-in for the NetEase IM SDK (not served by any registry): the full IM profile of an account.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
    String getMobile();
}
