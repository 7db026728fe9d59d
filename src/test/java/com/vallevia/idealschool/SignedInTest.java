package com.vallevia.idealschool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubs.server.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app (IdealSchoolApp) against the backend replacement, signed in as a user of stubs/school.json the way
 * LoginActivity does it: Login, the school, Users, the stored prefs and the IM login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
    protected static final String SCHOOL_ID = "07ffabcd7ce947c389058137fa3d094a";

    protected SchoolServer server;
    protected Application app;
    /** A plain screen to start the screens under test from, as another screen of the app would. */
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("idealschool.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        G.API = new DataClient(app);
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

    protected UsersItem signIn(final String username, final String password) {
        final LoginResponse lr = call(cb -> G.API.RequestLogin(cb, SCHOOL_ID, username, password));
        assertEquals(0, lr.code);
        School school = null;
        for (School s : call((Request<List<School>>) cb -> G.API.RequestSchoolList(cb))) {
            if (SCHOOL_ID.equals(s.id)) {
                school = s;
            }
        }
        UsersItem me = call((Request<List<UsersItem>>) cb -> G.API.RequestUsers(cb, G.API.URL_API_BASE, new String[]{lr.data.accid})).get(0);
        Preferences.saveDSSchoolInfo(school);
        Preferences.saveUserType(lr.data.type);
        Preferences.saveNIMUserAccount(lr.data.accid);
        Preferences.saveNIMUserToken(lr.data.token);
        Preferences.saveDSUserInfo(me);
        IdealSchoolCache.setNIMAccount(lr.data.accid);
        final AtomicBoolean in = new AtomicBoolean();
        NimUIKit.login(new LoginInfo(lr.data.accid, lr.data.token), new RequestCallback<LoginInfo>() {
            public void onSuccess(LoginInfo param) {
                in.set(true);
            }

            public void onFailed(int code) {
            }

            public void onException(Throwable exception) {
            }
        });
        waitUntil(in::get);
        return me;
    }

    /** The department tree loaded as the screens do it: off the main thread, answered on it. */
    protected void loadDepartments() {
        final AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            SelectArrayManager.getInstance().getDepartments();
            done.set(true);
        }).start();
        waitUntil(done::get);
    }

    public interface Request<T> {
        void send(Callback<T> cb);
    }

    public interface Condition {
        boolean holds();
    }

    protected static <T> T call(Request<T> request) {
        final AtomicReference<Response<T>> ref = new AtomicReference<>();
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

    /** Runs the main looper (and its clock) until the condition holds. */
    protected static void waitUntil(Condition condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!condition.holds() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.holds());
    }

    /** Lets pending work (loads, requests) finish. */
    protected static void settle() {
        final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(600);
        waitUntil(() -> System.nanoTime() > end);
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that the given one started, created from its intent. */
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Position of the first row whose toString or text matches. */
    protected static int row(ListView list, RowMatch match) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (match.is(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    public interface RowMatch {
        boolean is(Object item);
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
        settle();
    }
}
