// Stand-in for the NetEase IM UIKit: builds contacts from IM profiles.
package com.netease.nim.uikit.business.contact.core.util;

import android.text.TextUtils;

import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class ContactHelper {

    /** A friend contact for the profile, shown by its IM name (the account when it has none). */
    public static IContact makeContactFromUserInfo(final UserInfo userInfo) {
        return new IContact() {
            @Override
            public String getContactId() {
                return userInfo.getAccount();
            }

            @Override
            public int getContactType() {
                return Type.Friend;
            }

            @Override
            public String getDisplayName() {
                String name = userInfo.getName();
                return TextUtils.isEmpty(name) ? userInfo.getAccount() : name;
            }
        };
    }
}
