/*
 * Checks what the application's start sets up and where the splash routes. With nobody signed in
 * it goes to nearby schools, then login. With someone signed in it goes to main, after fetching a
 * missing user type and info, and carries a tapped notification's message. Extending SignedInTest,
 * each test starts from reset statics against the local SchoolServer and uses its sign-in and
 * polling helpers.
 */
package com.vallevia.idealschool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.login.LocationActivity;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.activity.WelcomeActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;
import com.vallevia.idealschool.mixpush.IdealSchoolMixPushMessageHandler;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app start, the splash and its routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SignedInTest {

    @Test
    public void appStartSetsUpClientSdkUikitAndHandlers() {
        assertEquals(server.baseUrl(), G.API.URL_API_BASE);
        assertNotNull(G.UpdateManagerInstance);
        assertTrue(NimUIKit.isInitComplete());
        assertTrue(NIMPushClient.getMixPushMessageHandler() instanceof IdealSchoolMixPushMessageHandler);
        assertNotNull(IdealSchoolCache.getNotificationConfig());
        // Nothing is stored after a fresh start, so the IM client stays unlogged.
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void storedIdsSignInAtStartOnlyWithTheRightToken() {
        // The account is stored in mixed case, yet the cached account is expected in lower case.
        storeIds("QS_T_WangFang", "im-token-qs-t-wangfang");
        // Calling onCreate again reruns the start with what is stored now, so one test tries three
        // stored states in turn.
        app().onCreate();
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        assertEquals("qs_t_wangfang", IdealSchoolCache.getNIMAccount());

        storeIds("qs_t_wangfang", "stale-token");
        app().onCreate();
        // A token the IM side refuses ends in PWD_ERROR instead of a sign-in.
        assertEquals(StatusCode.PWD_ERROR, NIMClient.getStatus());

        // With the user ID gone, the status stays UNLOGIN although account and token are still
        // stored.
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

    /** The splash waits 3 s on its own thread, then routes on the main looper. */
    private static Intent afterSplash(WelcomeActivity welcome) throws Exception {
        // The 3 s splash wait plus a 200 ms margin, in real time. started then runs the looper
        // until the route's intent appears, for up to about 10 s.
        Thread.sleep(3200);
        return started(welcome);
    }

    @Test
    public void notSignedInGoesThroughNearbySchoolsToLogin() throws Exception {
        // the device is near 河畔小学 (30.5928, 114.3055)
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is enabled and given a last known fix at 30.60, 114.31, stamped now, for the nearby
        // list to measure from.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.60);
        here.setLongitude(114.31);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Before any sign-in the splash shows this name; after one it shows the school's, as the
        // next test checks.
        assertEquals("理想校园", text(welcome, R.id.s_name));
        Intent location = afterSplash(welcome);
        assertStarts(LocationActivity.class, location);

        LocationActivity nearby = Robolectric.buildActivity(LocationActivity.class, location).setup().get();
        ListView list = nearby.findViewById(R.id.location_school_list);
        // The school list arrives from the server on the main looper, so this polls until all
        // three rows are there.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("河畔小学", ((School) list.getAdapter().getItem(0)).name);
        TextView distance = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        // The first row is the nearest school, and its distance from the fix is shown as 909 with
        // the 米 suffix.
        assertEquals("909米", distance.getText().toString());

        // Clicks row 0 with no view, using 0 as both position and id.
        list.performItemClick(null, 0, 0);
        Intent login = started(nearby);
        assertStarts(LoginActivity.class, login);
        // The chosen school travels as Gson JSON in the selectedSchool extra, the same form
        // loginScreen builds.
        assertEquals("hp_school_20000805", new Gson().fromJson(login.getStringExtra("selectedSchool"), School.class).id);
    }

    @Test
    public void signedInShowsTheSchoolSplashThenMain() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("青山实验中学", text(welcome, R.id.s_name));
        assertStarts(MainActivity.class, afterSplash(welcome));
    }

    @Test
    public void missingUserTypeAndInfoAreFetchedBeforeMain() throws Exception {
        logIn(QS, "liuyang", "ly123456");
        // Both are cleared after a real login, so the splash has to fetch type and info again
        // before it routes.
        Preferences.saveDSUserInfo(null);
        Preferences.saveUserType("");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertStarts(MainActivity.class, afterSplash(welcome));
        assertEquals("2", Preferences.getUserType());
        assertEquals("刘洋", Preferences.getDSUserInfo().name);
        // Four tabs follow from user type 2 once the tab helper is configured.
        assertEquals(4, MainTabHelper.getInstance().MaintabArray.size());

        // an account the server does not know: the splash tells so instead of waiting on
        Preferences.saveDSUserInfo(null);
        // An account the server does not know; the user info stays cleared, so the splash asks
        // again.
        Preferences.saveNIMUserAccount("qs_nobody");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "获取用户信息错误，请退出重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void notificationOpensMainWithItsMessage() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(MessageBuilder.createEmptyMessage("qs_t_lijun", SessionTypeEnum.P2P, 0));
        Intent tap = new Intent(app(), WelcomeActivity.class).putExtra(MainActivity.EXTRA_NOTIFY_CONTENT, messages);

        // The splash receives a list, yet main gets a single IMMessage under the same key.
        Intent main = afterSplash(Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get());
        assertStarts(MainActivity.class, main);
        assertEquals("qs_t_lijun", ((IMMessage) main.getSerializableExtra(MainActivity.EXTRA_NOTIFY_CONTENT)).getSessionId());

        // an empty message list opens main with no conversation
        tap.putExtra(MainActivity.EXTRA_NOTIFY_CONTENT, new ArrayList<IMMessage>());
        // There is no 3.2 s sleep here: started keeps polling the looper while the splash's own
        // thread waits.
        main = started(Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get());
        assertStarts(MainActivity.class, main);
        // An empty list leaves main's intent without the key at all.
        assertFalse(main.hasExtra(MainActivity.EXTRA_NOTIFY_CONTENT));
    }
}
