// Stand-in for the NetEase IM UIKit: profiles of accounts, from the IM SDK's UserService.
package com.netease.nim.uikit.api.model;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public interface IUserInfoProvider {
    /** The profile already known to the IM SDK, or null. */
    UserInfo getUserInfo(String account);

    void getUserInfoAsync(String account, SimpleCallback<NimUserInfo> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<NimUserInfo>> callback);
}
