// Stand-in for the NetEase IM SDK (not served by any registry): the profile fields that UserService.updateUserInfo can change.
package com.netease.nimlib.sdk.uinfo.constant;

public enum UserInfoFieldEnum {
    Name, AVATAR, SIGNATURE, EMAIL, BIRTHDAY, MOBILE, EXTEND
}
