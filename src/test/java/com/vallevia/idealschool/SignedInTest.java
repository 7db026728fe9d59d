package com.vallevia.idealschool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vallevia.idealschool.common.TokenRefresh.RefreshTokenManager;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.activity.NewAllSelectActivity;
import com.vallevia.idealschool.contact.activity.NewDeptmentSelectActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;
import com.vallevia.idealschool.login.LoginActivity;
import com.vallevia.idealschool.main.activity.MainActivity;
import com.vallevia.idealschool.main.activity.WelcomeActivity;
import com.vallevia.idealschool.main.helper.MainTabHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.SchoolServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (IdealSchoolApp) started against the backend replacement, each test as in a fresh process, and a user of
 * stubs/school.json signed in: on the login screen as a person would, or straight the way LoginActivity leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
    protected static final String QS = "07ffabcd7ce947c389058137fa3d094a";
    protected static final String DEMO = "yTdBtW8GSb0uUHRfCGK_yszx";

    /** Started before the app, so that its start (G.API) points at it. */
    protected static SchoolServer server;
    /** A plain screen that starts the screens under test, as another screen of the app would. */
    protected Activity host;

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
        SelectArrayManager.delSingleton();
        NewAllSelectActivity.RES_CODE = 0;
        NewDeptmentSelectActivity.selectNode = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A test may point the app elsewhere: the next test's app starts against the server again. */
    @After
    public void backToServer() {
        System.setProperty("idealschool.server", server.baseUrl());
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static School school(String id) throws Exception {
        String json = G.API.client.newCall(new okhttp3.Request.Builder().url(server.baseUrl() + "Schools").build()).execute().body().string();
        for (School s : new Gson().fromJson(json, School[].class)) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    protected static LoginActivity loginScreen(String schoolId) throws Exception {
        return loginScreen(school(schoolId));
    }

    protected static LoginActivity loginScreen(School school) {
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("selectedSchool", new Gson().toJson(school));
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    protected static void type(Activity a, String account, String password) {
        ((TextView) a.findViewById(R.id.edit_login_account)).setText(account);
        ((TextView) a.findViewById(R.id.edit_login_password)).setText(password);
    }

    /** Logs in on the login screen as a person would. */
    protected static void logIn(String schoolId, String account, String password) throws Exception {
        LoginActivity login = loginScreen(schoolId);
        type(login, account, password);
        click(login.findViewById(R.id.btn_login));
        assertStarts(MainActivity.class, started(login));
    }

    /** Signs in to the QS school as LoginActivity leaves it: school, user and IM login stored, IM signed in, tabs set. */
    protected static void signIn(String username, String password) {
        LoginResponse lr = call(cb -> G.API.RequestLogin(cb, QS, username, password));
        School school = null;
        for (School s : call((Request<List<School>>) cb -> G.API.RequestSchoolList(cb))) {
            if (QS.equals(s.id)) {
                school = s;
            }
        }
        Preferences.saveDSSchoolInfo(school);
        String[] accids = {lr.data.accid};
        UsersItem user = call((Request<List<UsersItem>>) cb -> G.API.RequestUsers(cb, G.API.URL_API_BASE, accids)).get(0);
        Preferences.saveDSUserInfo(user);
        Preferences.saveUserType(lr.data.type);
        Preferences.saveDSUserID(user.user_id);
        Preferences.saveNIMUserAccount(lr.data.accid);
        Preferences.saveNIMUserToken(lr.data.token);
        IdealSchoolCache.setNIMAccount(lr.data.accid);
        AtomicBoolean in = new AtomicBoolean();
        NimUIKit.login(new LoginInfo(lr.data.accid, lr.data.token), new RequestCallbackWrapper<LoginInfo>() {
            public void onResult(int code, LoginInfo result, Throwable exception) {
                in.set(code == ResponseCode.RES_SUCCESS);
            }
        });
        waitUntil(in::get);
        MainTabHelper.getInstance().clear();
        MainTabHelper.getInstance().configTabBar(lr.data.type, school.systems);
    }

    /** MainActivity.start as the splash does it, then the activity it started. */
    protected static MainActivity openMain(Intent extras) {
        clearStarted();
        MainActivity.start(app(), extras);
        MainActivity main = (MainActivity) launchNext();
        idle(300);
        return main;
    }

    /** Forgets the activities started so far. */
    protected static void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** Creates the activity that the app started last. */
    protected static Activity launchNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull(next);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The department tree loaded as the screens do it: off the main thread, answered on it. */
    protected static void loadDepartments() {
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            SelectArrayManager.getInstance().getDepartments();
            done.set(true);
        }).start();
        waitUntil(done::get);
    }

    public interface Request<T> {
        void send(Callback<T> cb);
    }

    protected static <T> T call(Request<T> request) {
        AtomicReference<Response<T>> ref = new AtomicReference<>();
        request.send(new Callback<T>() {
            public void onResponse(Call<T> call, Response<T> response) {
                ref.set(response);
            }

            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitUntil(() -> ref.get() != null);
        assertNotNull(ref.get().body());
        return ref.get().body();
    }

    /** The result of an IM stand-in call, which answers on the main looper. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(InvocationFuture<T> future) {
        AtomicReference<Object[]> ref = new AtomicReference<>();
        future.setCallback(new RequestCallbackWrapper<T>() {
            public void onResult(int code, T result, Throwable exception) {
                ref.set(new Object[]{code, result});
            }
        });
        waitUntil(() -> ref.get() != null);
        assertEquals(200, ref.get()[0]);
        return (T) ref.get()[1];
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper (network answers arrive on it), its clock left alone, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Runs the main looper for the given real time. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets pending work (loads, requests) finish. */
    protected static void settle() {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(600);
        waitUntil(() -> System.nanoTime() > end);
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen that the given one started, created from its intent. */
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The next activity started from the activity or from the application, waiting for it. */
    protected static Intent started(final Activity from) {
        final AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            Intent i = from == null ? null : shadowOf(from).getNextStartedActivity();
            next.set(i != null ? i : shadowOf(app()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    protected static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text view a toolbar shows its title in (its last direct TextView child). */
    protected static TextView titleView(ViewGroup toolbar) {
        TextView title = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                title = (TextView) toolbar.getChildAt(i);
            }
        }
        return title;
    }

    /** The title the screen's toolbar shows. */
    protected static String title(Activity screen) {
        return String.valueOf(((UI) screen).getToolBar().getTitle());
    }

    /** Position of the first row whose item matches. */
    protected static int row(ListView list, Predicate<Object> match) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (match.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        settle();
    }
}
