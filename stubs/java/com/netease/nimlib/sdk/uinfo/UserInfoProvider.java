// Stand-in for the NetEase IM SDK (not served by any registry): the app's source of profiles for notices (SDKOptions.userInfoProvider).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
