/*
 * Holds one observer of the IM login status that signs the user out when the account is kicked
 * offline; init(true) attaches it to the SDK and init(false) detaches it.
 */
package com.vallevia.idealschool;

import com.vallevia.idealschool.main.activity.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/**
 * App-wide IM observers, registered once the SDK is initialised (main process only).
 */
public class NIMInitManager {

    private static final NIMInitManager instance = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return instance;
    }

    private NIMInitManager() {
    }

    /**
     * Registers (or with false, unregisters) the global observers.
     */
    public void init(boolean register) {
        // The observer field is already set when init runs, because instance field initialisers
        // run when the singleton is built at class load.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    // 被其他端踢下线：注销并回到登录界面，提示被踢
    private final Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT) {
                MainActivity.logout(IdealSchoolCache.getContext(), true);
            }
        }
    };
}
