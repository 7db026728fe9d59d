package com.vallevia.idealschool;

import android.content.Intent;
import android.os.Looper;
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
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the splash, then LocationActivity -> LoginActivity, or MainActivity for a stored sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest extends SignInTestBase {

    /** The splash waits 3 s on its own thread, then routes on the main looper. */
    private static Intent afterSplash(WelcomeActivity welcome) throws Exception {
        Thread.sleep(3200);
        return started(welcome);
    }

    @Test
    public void notSignedInShowsDefaultSplashThenNearbySchoolsThenLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("理想校园", ((TextView) welcome.findViewById(R.id.s_name)).getText().toString());

        Intent location = afterSplash(welcome);
        assertStarts(LocationActivity.class, location);
        final LocationActivity nearby = Robolectric.buildActivity(LocationActivity.class, location).setup().get();
        final ListView list = nearby.findViewById(R.id.location_school_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        School first = (School) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        Intent login = started(nearby);
        assertStarts(LoginActivity.class, login);
        assertEquals(first.id, new Gson().fromJson(login.getStringExtra("selectedSchool"), School.class).id);
    }

    @Test
    public void signedInShowsTheSchoolSplashThenMain() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("青山实验中学", ((TextView) welcome.findViewById(R.id.s_name)).getText().toString());
        assertStarts(MainActivity.class, afterSplash(welcome));
    }

    @Test
    public void missingUserTypeAndInfoAreFetchedBeforeMain() throws Exception {
        logIn(QS, "liuyang", "ly123456");
        Preferences.saveDSUserInfo(null);
        Preferences.saveUserType("");
        assertNull(Preferences.getUserType());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertStarts(MainActivity.class, afterSplash(welcome));
        assertEquals("2", Preferences.getUserType());
        assertEquals("刘洋", Preferences.getDSUserInfo().name);
        assertEquals(4, MainTabHelper.getInstance().MaintabArray.size());
    }

    @Test
    public void notificationOpensMainWithItsMessage() throws Exception {
        logIn(QS, "wangfang", "wf123456");
        IMMessage message = MessageBuilder.createEmptyMessage("qs_t_lijun", SessionTypeEnum.P2P, 0);
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        Intent tap = new Intent(app(), WelcomeActivity.class).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
        Intent main = afterSplash(welcome);
        assertStarts(MainActivity.class, main);
        IMMessage passed = (IMMessage) main.getSerializableExtra(MainActivity.EXTRA_NOTIFY_CONTENT);
        assertEquals("qs_t_lijun", passed.getSessionId());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
