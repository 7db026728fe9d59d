/*
 * Static helpers over the UIKit. init installs a common P2P customization whose settings action
 * opens SessionSettingActivity for the session id. The start methods pass straight to the UIKit.
 * callPhone reads the account's profile from the UIKit's user info provider and opens the dialer.
 * A P2P chat gets this settings action only if it is opened after init has run.
 */
package com.vallevia.idealschool.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallevia.idealschool.session.activity.SessionSettingActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * Opens conversations and customizes the UIKit's chat screen.
 */
public class SessionHelper {

    /**
     * The settings action of a P2P chat opens SessionSettingActivity for the other account.
     */
    public static void init() {
        SessionCustomization p2pCustomization = new SessionCustomization();
        p2pCustomization.onSettingsClickListener = new SessionCustomization.OnSettingsClickListener() {
            @Override
            public void onSettingsClick(Context context, String sessionId, SessionTypeEnum sessionType) {
                SessionSettingActivity.start(context, sessionId);
            }
        };
        NimUIKit.setCommonP2PSessionCustomization(p2pCustomization);
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }

    /**
     * Opens the dialer with the mobile number of the account's IM profile.
     */
    public static void callPhone(Context context, String account) {
        // The cast assumes the provider returns a NimUserInfo. A missing profile and a profile
        // without a mobile number both end at the toast below.
        NimUserInfo userInfo = (NimUserInfo) NimUIKit.getUserInfoProvider().getUserInfo(account);
        String mobile = userInfo == null ? null : userInfo.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(context, "暂无电话号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. For example,
        // mobile 123 becomes the uri tel:123.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
    }
}
