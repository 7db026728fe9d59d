package com.vallevia.idealschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.vallevia.idealschool.config.preference.Preferences;
import com.vallevia.idealschool.contact.activity.NewAllSelectActivity;
import com.vallevia.idealschool.contact.activity.NewDeptmentSelectActivity;
import com.vallevia.idealschool.contact.helper.SelectArrayManager;
import com.vallevia.idealschool.data.DataClient;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.School;
import com.vallevia.idealschool.data.models.UsersItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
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
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (IdealSchoolApp) against the backend replacement, signed in as a user of stubs/school.json the way
 * LoginActivity leaves it: Login, the school, Users, the stored prefs and the IM login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
    protected static final String SCHOOL_ID = "07ffabcd7ce947c389058137fa3d094a";

    protected SchoolServer server;
    /** A plain screen that starts the screens under test, as another screen of the app would. */
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("idealschool.server", server.baseUrl());
        G.API = new DataClient(getApplication());
        // the selector state of a fresh process
        SelectArrayManager.delSingleton();
        NewAllSelectActivity.RES_CODE = 0;
        NewDeptmentSelectActivity.selectNode = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("idealschool.server");
        server.stop();
    }

    protected void signIn(String username, String password) {
        LoginResponse lr = call(cb -> G.API.RequestLogin(cb, SCHOOL_ID, username, password));
        for (School s : call((Request<List<School>>) cb -> G.API.RequestSchoolList(cb))) {
            if (SCHOOL_ID.equals(s.id)) {
                Preferences.saveDSSchoolInfo(s);
            }
        }
        String[] accids = {lr.data.accid};
        Preferences.saveDSUserInfo(call((Request<List<UsersItem>>) cb -> G.API.RequestUsers(cb, G.API.URL_API_BASE, accids)).get(0));
        Preferences.saveUserType(lr.data.type);
        Preferences.saveNIMUserAccount(lr.data.accid);
        Preferences.saveNIMUserToken(lr.data.token);
        IdealSchoolCache.setNIMAccount(lr.data.accid);
        AtomicBoolean in = new AtomicBoolean();
        NimUIKit.login(new LoginInfo(lr.data.accid, lr.data.token), new RequestCallbackWrapper<LoginInfo>() {
            public void onResult(int code, LoginInfo result, Throwable exception) {
                in.set(code == 200);
            }
        });
        waitUntil(in::get);
    }

    /** The department tree loaded as the screens do it: off the main thread, answered on it. */
    protected void loadDepartments() {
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

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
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

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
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

    protected static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        settle();
    }
}
