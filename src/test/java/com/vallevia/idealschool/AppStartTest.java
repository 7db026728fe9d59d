package com.vallevia.idealschool;

import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.mixpush.IdealSchoolMixPushMessageHandler;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: IdealSchoolApp.onCreate runs to its end; the IM SDK signs in by itself when the four stored ids are there. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends SignInTestBase {

    @Test
    public void startSetsUpClientSdkUikitAndHandlers() {
        assertEquals(server.baseUrl(), G.API.URL_API_BASE);
        assertNotNull(G.UpdateManagerInstance);
        assertTrue(NimUIKit.isInitComplete());
        assertTrue(NIMPushClient.getMixPushMessageHandler() instanceof IdealSchoolMixPushMessageHandler);
        assertNotNull(IdealSchoolCache.getNotificationConfig());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertNull(IdealSchoolCache.getNIMAccount());
    }

    @Test
    public void storedIdsSignInAtStartOnlyWithTheRightToken() {
        storeIds("QS_T_WangFang", "im-token-qs-t-wangfang");
        app().onCreate();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("qs_t_wangfang", IdealSchoolCache.getNIMAccount());
        assertEquals("wangfang", IdealSchoolCache.getDSLoginName());

        storeIds("qs_t_wangfang", "stale-token");
        app().onCreate();
        assertEquals(StatusCode.PWD_ERROR, NIMClient.getStatus());

        // one of the four missing: no sign-in at all
        Preferences.saveDSUserID(null);
        app().onCreate();
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    private static void storeIds(String account, String token) {
        Preferences.saveDSUserID("10001");
        Preferences.saveDSUserLoginName("wangfang");
        Preferences.saveNIMUserAccount(account);
        Preferences.saveNIMUserToken(token);
    }
}
