// Stand-in for the NetEase IM UIKit: state and default behaviour behind NimUIKit.
package com.netease.nim.uikit.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.ContactChangedObservable;
import com.netease.nim.uikit.api.model.ContactEventListener;
import com.netease.nim.uikit.api.model.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.IContactProvider;
import com.netease.nim.uikit.api.model.ITeamProvider;
import com.netease.nim.uikit.api.model.IUserInfoProvider;
import com.netease.nim.uikit.api.model.LocationProvider;
import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Collections;
import java.util.List;

public final class NimUIKitImpl {

    private static Context context;
    private static UIKitOptions options;
    private static boolean initComplete;
    private static String account;

    private static NimUIKit.NimUIKitContractsSelectListener contractsSelectListener;
    private static ContactEventListener contactEventListener;
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static SessionCustomization p2pCustomization;

    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();

    private static final IUserInfoProvider userInfoProvider = new IUserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            return NIMClient.getService(UserService.class).getUserInfo(account);
        }

        @Override
        public void getUserInfoAsync(final String account, final SimpleCallback<NimUserInfo> callback) {
            NimUserInfo known = NIMClient.getService(UserService.class).getUserInfo(account);
            if (known != null) {
                callback.onResult(true, known, ResponseCode.RES_SUCCESS);
                return;
            }
            getUserInfoAsync(Collections.singletonList(account), new SimpleCallback<List<NimUserInfo>>() {
                @Override
                public void onResult(boolean success, List<NimUserInfo> result, int code) {
                    NimUserInfo info = result != null && !result.isEmpty() ? result.get(0) : null;
                    callback.onResult(success && info != null, info, code);
                }
            });
        }

        @Override
        public void getUserInfoAsync(List<String> accounts, final SimpleCallback<List<NimUserInfo>> callback) {
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallback<List<NimUserInfo>>() {
                @Override
                public void onSuccess(List<NimUserInfo> param) {
                    callback.onResult(true, param, ResponseCode.RES_SUCCESS);
                }

                @Override
                public void onFailed(int code) {
                    callback.onResult(false, null, code);
                }

                @Override
                public void onException(Throwable exception) {
                    callback.onResult(false, null, -1);
                }
            });
        }
    };

    // The IM SDK keeps no aliases, so no account has one.
    private static final IContactProvider contactProvider = new IContactProvider() {
        @Override
        public String getAlias(String account) {
            return null;
        }
    };

    private static final ITeamProvider teamProvider = new ITeamProvider() {
        @Override
        public Team getTeamById(String teamId) {
            return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        }
    };

    /**
     * Only records the application context and the options (a new UIKitOptions when none is given)
     * and marks init as done. The UIKit's own init also sets up its tools and providers, which
     * this stub leaves out.
     */
    public static void init(Context ctx, UIKitOptions opts) {
        context = ctx.getApplicationContext();
        options = opts != null ? opts : new UIKitOptions();
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // On success this stub only records the account before passing the result on. The
                // UIKit also builds its data caches at this point.
                setAccount(param.getAccount());
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        account = null;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static IContactProvider getContactProvider() {
        return contactProvider;
    }

    public static ITeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static void setContractsSelectListener(NimUIKit.NimUIKitContractsSelectListener listener) {
        contractsSelectListener = listener;
    }

    public static NimUIKit.NimUIKitContractsSelectListener getContractsSelectListener() {
        return contractsSelectListener;
    }

    /** Opens the UIKit's own contact selector. */
    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        ContactSelectActivity.startActivityForResult(context, option, requestCode);
    }

    public static void setContactEventListener(ContactEventListener listener) {
        contactEventListener = listener;
    }

    public static ContactEventListener getContactEventListener() {
        return contactEventListener;
    }

    /** The stand-in sends no location messages. */
    public static void setLocationProvider(LocationProvider provider) {
    }

    /** The stand-in sends no pushes. */
    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static SessionCustomization getSessionCustomization(SessionTypeEnum type) {
        return type == SessionTypeEnum.P2P ? p2pCustomization : null;
    }

    public static void startChatting(Context context, String sessionId, SessionTypeEnum type) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(MessageActivity.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(MessageActivity.EXTRA_SESSION_TYPE, type.getValue());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
