/*
 * Registers a contact-list click listener with the IM UIKit so that tapping a contact opens that
 * account's profile screen. The listener takes effect only after init has been called.
 */
package com.vallevia.idealschool.contact;

import android.content.Context;

import com.vallevia.idealschool.contact.activity.NewUserProfileSettingActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.ContactEventListener;

/**
 * 通讯录列表定制: a tap on a contact opens that user's profile.
 */
public class ContactHelper {

    public static void init() {
        NimUIKit.setContactEventListener(new ContactEventListener() {
            @Override
            public void onItemClick(Context context, String account) {
                NewUserProfileSettingActivity.start(context, account);
            }
        });
    }
}
