package com.vallevia.idealschool.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vallevia.idealschool.G;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a user of stubs/school.json signed in the way LoginActivity leaves it (school,
 * user and IM login in Preferences, IM signed in, MainTabHelper configured), and the main screen
 * opened as WelcomeActivity opens it.
 */
public final class SignedIn {

    public static final String QS_SCHOOL = "07ffabcd7ce947c389058137fa3d094a";

    private SignedIn() {
    }

    /** Signs the account in (IM token from stubs/school.json) and configures the tabs. */
    public static void as(String accid, String imToken) {
        School school = null;
        for (School s : await(new Req<List<School>>() {
            public void send(Callback<List<School>> cb) {
                G.API.RequestSchoolList(cb);
            }
        })) {
            if (QS_SCHOOL.equals(s.id)) {
                school = s;
            }
        }
        assertNotNull(school);
        final String[] ids = {accid};
        UsersItem user = await(new Req<List<UsersItem>>() {
            public void send(Callback<List<UsersItem>> cb) {
                G.API.RequestUsers(cb, G.API.URL_API_BASE, ids);
            }
        }).get(0);

        Preferences.saveDSSchoolInfo(school);
        Preferences.saveDSUserInfo(user);
        Preferences.saveUserType(user.type);
        Preferences.saveDSUserID(user.user_id);
        Preferences.saveNIMUserAccount(accid);
        Preferences.saveNIMUserToken(imToken);

        final AtomicReference<Boolean> logged = new AtomicReference<>();
        NimUIKit.login(new LoginInfo(accid, imToken), new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo param) {
                logged.set(true);
            }

            public void onFailed(int code) {
                logged.set(false);
            }

            public void onException(Throwable exception) {
                logged.set(false);
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return logged.get() != null;
            }
        });

        MainTabHelper.getInstance().clear();
        MainTabHelper.getInstance().configTabBar(user.type, school.systems);
    }

    /** MainActivity.start as the splash does it, then the activity it started. */
    public static MainActivity openMain(Intent extras) {
        clearStarted();
        MainActivity.start(RuntimeEnvironment.getApplication(), extras);
        MainActivity main = (MainActivity) launchNext();
        idle(300);
        return main;
    }

    /** Forgets the activities started so far. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** Creates the activity that the app started last. */
    public static Activity launchNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** One backend request through G.API, answered on the main looper. */
    public abstract static class Req<T> {
        public abstract void send(Callback<T> cb);
    }

    public static <T> T await(Req<T> req) {
        final AtomicReference<Response<T>> got = new AtomicReference<>();
        req.send(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                got.set(response);
            }

            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get().body();
    }
}
