package com.vallevia.idealschool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.activity.WelcomeActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;
import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Backend replacement started before the app (so G.API points at it), and helpers for the sign-in tests. */
public abstract class SignInTestBase {
    static final String QS = "07ffabcd7ce947c389058137fa3d094a";
    static final String DEMO = "yTdBtW8GSb0uUHRfCGK_yszx";

    static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("idealschool.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("idealschool.server");
        server.stop();
    }

    /** Statics of the app live as long as the test JVM: start each test as a fresh process would. */
    @Before
    public void freshProcess() throws Exception {
        setStatic(WelcomeActivity.class, "firstEnter", true);
        setStatic(RefreshTokenManager.class, "mSingleton", null);
        IdealSchoolCache.clear();
        setStatic(DialogMaker.class, "progressDialog", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (network answers arrive on it) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** The next activity started from the activity or from the application, waiting for it. */
    static Intent started(final Activity from) throws Exception {
        final AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            Intent i = from == null ? null : shadowOf(from).getNextStartedActivity();
            next.set(i != null ? i : shadowOf(app()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    static School school(String id) throws Exception {
        String json = G.API.client.newCall(new Request.Builder().url(server.baseUrl() + "Schools").build()).execute().body().string();
        for (School s : new Gson().fromJson(json, School[].class)) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    static LoginActivity loginScreen(String schoolId) throws Exception {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("selectedSchool", new Gson().toJson(school(schoolId)));
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static void type(Activity a, String account, String password) {
        ((TextView) a.findViewById(R.id.edit_login_account)).setText(account);
        ((TextView) a.findViewById(R.id.edit_login_password)).setText(password);
    }

    /** Logs in on the login screen as a person would. */
    static void logIn(String schoolId, String account, String password) throws Exception {
        LoginActivity login = loginScreen(schoolId);
        type(login, account, password);
        click(login.findViewById(R.id.btn_login));
        assertStarts(MainActivity.class, started(login));
    }

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
