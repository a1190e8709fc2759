package belrario.youtube.google.ugo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app in Robolectric, its host here, as Android would: MainActivity with a copy of
 * stubs/firestore.json and me@example.com signed in. It then performs the taps given as -Dtaps
 * (skip, watch, subscribe; comma-separated) and after each prints what the screen shows. Left out
 * of the plain test run: mvn -q test -Dtest=Launcher -Dtaps=skip
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    static final String EMAIL = "me@example.com";
    /** The controller of the activity that launch started last. */
    static ActivityController<MainActivity> controller;

    /** Signs EMAIL in, puts data in a new Firestore data file and starts MainActivity. */
    static MainActivity launch(String data) throws Exception {
        // Each launch gets its own copy, so writes made during a test never reach the file it was
        // read from.
        File file = File.createTempFile("firestore", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes("UTF-8"));
        System.setProperty("firestore.data", file.getPath());
        // The Firebase calls read these properties on every call, so setting them here is enough.
        System.setProperty("firebase.email", EMAIL);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Lets ViewsFragment's first Firestore and network answers arrive before anyone looks at
        // the screen.
        step();
        return activity;
    }

    static ViewsFragment fragment(Activity activity) {
        return (ViewsFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Runs the main looper's tasks one at a time, waiting for background threads in between, until
     * two seconds pass with none or 2000 have run: some walks query again forever.
     */
    static void step() throws InterruptedException {
        // The limits give 40 idle checks at 50 ms each, two quiet seconds, or at most 2000 tasks.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int tasks = 0, quiet = 0; tasks < 2000 && quiet < 40; ) {
            // Sleeping while idle gives Volley's network threads time to post their answers to the
            // main looper.
            if (looper.isIdle()) {
                quiet++;
                Thread.sleep(50);
            } else {
                quiet = 0;
                tasks++;
                looper.runOneTask();
            }
        }
    }

    static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        step();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch(new String(Files.readAllBytes(Paths.get("stubs/firestore.json")), "UTF-8"));
        print("start", activity);
        // With no taps given, "".split(",") yields one empty name, which is skipped like the empty
        // names in "skip,,watch".
        for (String name : System.getProperty("taps", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            } else if (name.equals("skip")) {
                tap(activity, R.id.skipBtn);
            } else if (name.equals("watch")) {
                tap(activity, R.id.watchBtn);
            } else if (name.equals("subscribe")) {
                tap(activity, R.id.subscribeBtn);
            } else {
                throw new IllegalArgumentException("unknown tap: " + name);
            }
            // Android opens a started activity, and the next taps act on it.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Reading the started intent consumes it, so each is followed once.
            if (started != null) {
                System.out.println("started: " + started.getComponent().getShortClassName() + " EMAIL=" + started.getStringExtra("EMAIL")
                        + " VIDEOID=" + started.getStringExtra("VIDEOID") + " CHANNELID=" + started.getStringExtra("CHANNELID"));
                // Building with the intent hands its extras to the new activity, as the real start
                // would.
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                step();
            }
            print(name, activity);
        }
    }

    private static void print(String after, Activity activity) {
        System.out.println("== after " + after + ": " + activity.getClass().getSimpleName());
        if (activity instanceof MainActivity) {
            System.out.println(activity.findViewById(R.id.view_profile).getVisibility() == View.VISIBLE
                    ? "panel shown, video " + fragment(activity).cvideoID : "panel hidden");
        } else {
            System.out.println("playing " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        // The latest toast persists across taps, so one from an earlier step can print again.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // LoadingDialog sets a view, not a message, so it is left out by the null check.
        if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
    }
}
