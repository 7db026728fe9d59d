package com.vallevia.idealschool.data;

import android.app.Application;
import android.os.Looper;

import com.vallevia.idealschool.G;
import com.vallevia.idealschool.IdealSchoolCache;
import com.vallevia.idealschool.data.api.LoginResponse;
import com.vallevia.idealschool.data.models.UserSystem;
import com.vallevia.idealschool.data.models.UsersItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;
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
 * The app's own DataClient, pointed at the backend replacement by the idealschool.server property,
 * signs in with an account of stubs/school.json (Login, then Users) and is refused with a wrong
 * password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataClientServerTest {

    private static final String SCHOOL_ID = "07ffabcd7ce947c389058137fa3d094a";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("idealschool.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        IdealSchoolCache.setContext(app);
        G.API = new DataClient(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("idealschool.server");
        server.stop();
    }

    @Test
    public void signsInThenReadsTheUser() throws Exception {
        assertEquals(server.baseUrl(), G.API.URL_API_BASE);

        // the argument order of LoginActivity: school id, account, password
        AtomicReference<Response<LoginResponse>> login = new AtomicReference<>();
        G.API.RequestLogin(new Keep<>(login), SCHOOL_ID, "wangfang", "wf123456");
        LoginResponse lr = waitFor(login).body();

        assertNotNull(lr);
        assertEquals(0, lr.code);
        assertEquals("qs_t_wangfang", lr.data.accid);
        assertEquals("1", lr.data.type);
        assertEquals("王芳", lr.data.name);
        assertTrue(lr.data.token.length() > 0);
        boolean management = false;
        for (UserSystem system : lr.data.systems) {
            management |= system.name.contains("uanliruanjian");
        }
        assertTrue(management);

        AtomicReference<Response<List<UsersItem>>> users = new AtomicReference<>();
        G.API.RequestUsers(new Keep<>(users), G.API.URL_API_BASE, new String[]{lr.data.accid});
        List<UsersItem> list = waitFor(users).body();

        assertNotNull(list);
        assertEquals(1, list.size());
        UsersItem me = list.get(0);
        assertEquals("qs_t_wangfang", me.accid);
        assertEquals("王芳", me.name);
        assertEquals("1", me.type);
        assertEquals("校长办公室", me.department.name);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AtomicReference<Response<LoginResponse>> login = new AtomicReference<>();
        G.API.RequestLogin(new Keep<>(login), SCHOOL_ID, "wangfang", "not-her-password");
        Response<LoginResponse> response = waitFor(login);

        // LoginActivity signs in only on a successful body with code 0 and shows the message otherwise
        assertTrue(response.isSuccessful());
        assertTrue(response.body().code != 0);
        assertEquals("用户名或密码错误", response.body().message);
    }

    /** Runs the main looper, where retrofit delivers its callbacks, until the response is there. */
    private static <T> Response<T> waitFor(AtomicReference<Response<T>> ref) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (ref.get() == null && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the server", ref.get());
        return ref.get();
    }

    private static class Keep<T> implements Callback<T> {
        private final AtomicReference<Response<T>> ref;

        Keep(AtomicReference<Response<T>> ref) {
            this.ref = ref;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            ref.set(response);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            throw new AssertionError("request failed", t);
        }
    }
}
