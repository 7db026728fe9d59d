/*
 * Robolectric tests of leaving a session. An explicit logout, an injected kick-out and a refused
 * token refresh each pass through MainActivity to LoginActivity. The tests check what is cleared
 * and which notice is shown. The token tests backdate the last refresh time in the setting
 * preferences so RefreshTokenManager finds a refresh due. They then check the renewed token and
 * the p-token header that the app's HTTP client sends.
 */
package com.vallevia.idealschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.netease.nimlib.core.AuthCore;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out and kick-out back to the login screen; the management token refreshed on its timer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTokenTest extends SignedInTest {

    /** Lets MainActivity carry out a logout started with MainActivity.logout; returns the login screen. */
    private static LoginActivity throughMain(Intent quit) throws Exception {
        assertStarts(MainActivity.class, quit);
        // Only create is run on MainActivity. The next activity it starts must be the login
        // screen, which is then fully set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, quit).create().get();
        Intent login = started(main);
        assertStarts(LoginActivity.class, login);
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static String kickNotice() {
        // Asserts that the notice is still showing before reading its message.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        return shadowOf(notice).getMessage().toString();
    }

    @Test
    public void logoutClearsTheSignInAndKickOutIsTold() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        MainActivity.logout(app(), false);
        throughMain(started(null));
        assertNull(Preferences.getNIMUserAccount());
        assertNull(Preferences.getDSUserLoginName());
        assertNull(IdealSchoolCache.getNIMAccount());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A plain logout shows no kick-out notice.
        assertFalse(shown != null && shown.isShowing());

        // signed in on the web client: the IM status change logs out with the notice
        logIn(QS, "wangfang", "wf123456");
        ((AuthCore) NIMClient.getService(AuthService.class)).kickOut(16);
        throughMain(started(null));
        assertTrue(kickNotice().startsWith("你的帐号在网页端登录"));
        assertNull(Preferences.getNIMUserToken());
    }

    private static void lastRefreshHoursAgo(int hours) {
        // Stores, in seconds, a last refresh time that lies the given hours plus five seconds in
        // the past. For example, 4 hours gives now minus 14405 seconds.
        app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putLong("lastTime", System.currentTimeMillis() / 1000 - hours * 3600L - 5).commit();
    }

    @Test
    public void dueTokenIsRenewedAndSentAsPToken() throws Exception {
        lastRefreshHoursAgo(4);
        logIn(QS, "wangfang", "wf123456");
        // Polls until the stored token is no longer the given starting value.
        waitFor(() -> !"gl-7f3a9c2e41d84b0f9a6e5c3b2d1f0a01".equals(RefreshTokenManager.getInstance().getToken()));
        String renewed = RefreshTokenManager.getInstance().getToken();
        assertTrue(renewed.startsWith("gl-"));
        assertTrue(RefreshTokenManager.getInstance().isNewToken());

        // every request of the app's client carries it for this school
        assertEquals(renewed, pTokenOfNextRequest());
        Preferences.saveDSSchoolInfo(school(DEMO));
        // Once the stored school is the demo school, no p-token header is sent.
        assertNull(pTokenOfNextRequest());
    }

    @Test
    public void refusedRefreshLogsOutAndALaterLoginRefreshesAgain() throws Exception {
        logIn(QS, "zhaomin", "zm123456");
        // An invalid token is saved and the refresh backdated, so the next refresh is due and will
        // be refused.
        RefreshTokenManager.getInstance().saveToken("gl-no-longer-valid-token-000000");
        lastRefreshHoursAgo(4);
        // The singleton is reset by reflection so startRefreshToken runs on a new instance and not
        // on the one the login started.
        setStatic(RefreshTokenManager.class, "mSingleton", null);
        RefreshTokenManager.getInstance().startRefreshToken();

        throughMain(started(null));
        // The refused refresh ends in a logout with a notice checked by its opening words, and the
        // IM account is cleared.
        assertTrue(kickNotice().startsWith("你的帐号在移动端登录"));
        assertNull(Preferences.getNIMUserAccount());

        lastRefreshHoursAgo(4);
        logIn(QS, "zhaomin", "zm123456");
        waitFor(() -> RefreshTokenManager.getInstance().isNewToken());
        // After a fresh login the token is renewed again and must differ from the given value.
        assertNotEquals("gl-9f5c1e4a63fa6d2b1c8a7e5d4f3b2c03", RefreshTokenManager.getInstance().getToken());
    }

    private static String pTokenOfNextRequest() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // A network interceptor on a copy of the app's client runs after the client's application
        // interceptors. It therefore records the p-token header as it is actually sent.
        G.API.client.newBuilder().addNetworkInterceptor(chain -> {
            seen.set(chain.request().header("p-token"));
            return chain.proceed(chain.request());
        }).build().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "Schools").build()).execute().close();
        return seen.get();
    }
}
