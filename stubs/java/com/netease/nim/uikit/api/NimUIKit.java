// Stand-in for the NetEase IM UIKit: its static API, on top of the IM SDK stand-in.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.ContactChangedObservable;
import com.netease.nim.uikit.api.model.ContactEventListener;
import com.netease.nim.uikit.api.model.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.IContactProvider;
import com.netease.nim.uikit.api.model.ITeamProvider;
import com.netease.nim.uikit.api.model.IUserInfoProvider;
import com.netease.nim.uikit.api.model.LocationProvider;
import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class NimUIKit {

    /** Lets the app open its own contact selector in place of the UIKit's. */
    public interface NimUIKitContractsSelectListener {
        void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode);
    }

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }

    public static boolean isInitComplete() {
        return NimUIKitImpl.isInitComplete();
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    public static UIKitOptions getOptions() {
        return NimUIKitImpl.getOptions();
    }

    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static void setAccount(String account) {
        NimUIKitImpl.setAccount(account);
    }

    /** Signs in to the IM SDK; on success the account becomes the UIKit's account. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        return NimUIKitImpl.login(loginInfo, callback);
    }

    /** Signs out of the IM SDK and forgets the account. */
    public static void logout() {
        NimUIKitImpl.logout();
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static IContactProvider getContactProvider() {
        return NimUIKitImpl.getContactProvider();
    }

    public static ITeamProvider getTeamProvider() {
        return NimUIKitImpl.getTeamProvider();
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return NimUIKitImpl.getContactChangedObservable();
    }

    public static void setContractsSelectListener(NimUIKitContractsSelectListener listener) {
        NimUIKitImpl.setContractsSelectListener(listener);
    }

    /** Opens the app's selector when one is set, else the UIKit's own. */
    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        NimUIKitContractsSelectListener listener = NimUIKitImpl.getContractsSelectListener();
        if (listener != null) {
            listener.startContactSelector(context, option, requestCode);
        } else {
            NimUIKitImpl.startContactSelector(context, option, requestCode);
        }
    }

    public static void setContactEventListener(ContactEventListener listener) {
        NimUIKitImpl.setContactEventListener(listener);
    }

    public static void setLocationProvider(LocationProvider provider) {
        NimUIKitImpl.setLocationProvider(provider);
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKitImpl.setCustomPushContentProvider(provider);
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        NimUIKitImpl.setOnlineStateContentProvider(provider);
    }

    /** Customization of every P2P chat screen (e.g. its settings action). */
    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        NimUIKitImpl.setCommonP2PSessionCustomization(customization);
    }

    public static void startP2PSession(Context context, String account) {
        NimUIKitImpl.startChatting(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        NimUIKitImpl.startChatting(context, teamId, SessionTypeEnum.Team);
    }
}
