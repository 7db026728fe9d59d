/*
 * Builds the manifest's launcher activity, then follows each activity the app goes on to start,
 * from the application or from any screen already shown. It gives each one time to run, prints its
 * visible texts, and in native graphics mode saves a PNG of it. The loop in run ends once no new
 * activity has started for the quiet time. idle moves the main looper's clock and real time
 * forward together.
 */
package com.vallevia.idealschool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's launcher. It does the host's part only:
 * it starts the backend replacement, runs the main looper and the clock, creates each activity that the app
 * starts and prints each screen it reaches. With -Drobolectric.graphicsMode=NATIVE (x86_64) it also writes a
 * PNG of each screen to target/screens. Run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Port 0 lets the server pick a free port; its base URL goes into the idealschool.server
     * property before the test runs.
     */
    private static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start(0);
        System.setProperty("idealschool.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first launcher activity found is used; if none resolves, get(0) throws and the
        // run fails.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = new Intent(launch).setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        boolean pictures = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        File screens = new File("target/screens");
        screens.mkdirs();

        List<Activity> shown = new ArrayList<>();
        int screen = 0;
        long quietMillis = 0;
        // Runs while an intent is waiting or the quiet time is under start.quietMillis (8000 ms by
        // default). At 100 ms per empty round, that is 80 rounds after the last new screen.
        while (intent != null || quietMillis < Long.getLong("start.quietMillis", 8000)) {
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shown.add(activity);
                // Gives the new screen 300 ms of looper and real time for its posted work before
                // its texts are read.
                idle(300);
                // The count is raised first, so the first picture is named 1- plus the activity's
                // simple name and .png.
                print(++screen, activity, pictures ? new File(screens, screen + "-" + type.getSimpleName() + ".png") : null);
                quietMillis = 0;
            } else {
                idle(100);
                quietMillis += 100;
            }
            intent = nextStarted(shown);
        }
        System.out.println("No new screen for " + quietMillis / 1000 + " s: the start ends here.");
    }

    private static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Works in 50 ms steps, so 300 ms runs six steps and 100 ms two; each step advances the
        // looper clock, then sleeps the same real time.
        for (long t = 0; t < millis; t += 50) {
            looper.idleFor(50, TimeUnit.MILLISECONDS);
            try {
                // The app's own threads (the splash's wait among them) run in real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt, the remaining steps and the final idle are skipped.
                return;
            }
        }
        // Runs whatever other threads posted during the last sleep that is due now.
        looper.idle();
    }

    private static Intent nextStarted(List<Activity> shown) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the newest activity first and stops at the first intent found; each call consumes
        // the intent it returns.
        for (int i = shown.size() - 1; next == null && i >= 0; --i) {
            next = shadowOf(shown.get(i)).getNextStartedActivity();
        }
        // An intent with no component is consumed but counts as nothing started, so it adds to the
        // quiet time.
        return next == null || next.getComponent() == null ? null : next;
    }

    private static void print(int screen, Activity activity, File png) throws Exception {
        StringBuilder out = new StringBuilder();
        out.append("=== Screen ").append(screen).append(": ").append(activity.getClass().getName())
                .append(" - title: ").append(activity.getTitle()).append('\n');
        View root = activity.getWindow().getDecorView();
        texts(root, out);
        System.out.print(out);
        // A decor view that was never laid out has width 0 and gets no picture.
        if (png != null && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("    (picture: " + png.getPath() + ")");
        }
    }

    private static void texts(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint, and a hint is printed in brackets only for an empty field.
            // Buttons and edit fields are included, being TextViews.
            if (text != null && text.length() > 0) {
                out.append("    ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append("    [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
