/*
 * Runs the app end to end under Robolectric against a local WeatherServer. start() brings the
 * server up, points the three weather.* system properties at its URL and hands off to launch(); a
 * finally block stops the server and clears the properties. launch() resolves the launcher
 * activity and copies the kept preference files into the app's shared_prefs. It starts the
 * activity, follows screens the app opens itself, optionally clicks the view named by the tap
 * property, then copies the preferences back. Finally it draws the decor view at 1080×1920 into
 * target/screen.png and prints visible text. settle() runs the main looper between steps so server
 * replies land before the screen is read.
 */
package com.weather.forecast.rain.snow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import backend.WeatherServer;

/**
 * The README's start command: starts the weather back-end stand-in on a free loopback port (home
 * place London) and points the app at it, launches the app as a phone's launcher does, lets start-up
 * run, saves the screen as target/screen.png and prints the screen's visible text. The app's settings
 * are kept in target/app-data between runs, as a phone keeps them; -Dtap=VIEW_ID_NAME taps that view
 * once the screen has settled (for example -Dtap=wfr_tvDone on the first-run screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The URL is only known once start() has returned, so the properties are set after it and
        // never before.
        WeatherServer server = new WeatherServer(0, "London").start();
        System.setProperty("weather.api.url", server.url());
        System.setProperty("weather.ip.url", server.url());
        System.setProperty("weather.radar.url", server.url());
        System.out.println("Weather back-end stand-in at " + server.url());
        try {
            launch();
        } finally {
            server.stop();
            System.clearProperty("weather.api.url");
            System.clearProperty("weather.ip.url");
            System.clearProperty("weather.radar.url");
        }
    }

    private void launch() throws Exception {
        // setPackage limits the query to this app's own activities, so a launcher activity of any
        // other package in the environment is never picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // With no match the run ends here: no preferences are copied and no screenshot is taken.
        if (found.isEmpty()) {
            System.out.println("The app has no launcher activity yet: started its Application, "
                    + RuntimeEnvironment.getApplication().getClass().getName() + ".");
            return;
        }
        // prefs is the app's real shared_prefs directory; copying the kept files in before the
        // activity starts lets its onCreate read the settings of the previous run.
        File kept = new File("target/app-data"), prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        copy(kept, prefs);
        // Only the first resolved activity is started; follow() then chains through whatever
        // screens it starts in turn.
        Activity activity = follow(start(Class.forName(found.get(0).activityInfo.name), launch));
        String tap = System.getProperty("tap");
        if (tap != null) {
            View view = activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()));
            // The suffix is empty only when the view exists and performClick returns true, which
            // it does when a click listener ran; otherwise the message reports nothing to tap.
            System.out.println("Tapped " + tap + (view != null && view.performClick() ? "" : ": no such view to tap"));
            settle();
            // A tap can start another screen, so the chain is followed again before the screenshot
            // is taken.
            activity = follow(activity);
        }
        // Copied back after the optional tap, so settings the tap changed, such as finishing the
        // first-run screen, are kept for the next run.
        copy(prefs, kept);
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080×1920 layout whatever the simulated display size is, matching
        // the bitmap below so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + ", saved as " + png.getAbsolutePath());
        printText(root);
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible; settle()
     * then gives posted work and server replies time to finish before the screen is inspected.
     */
    private static Activity start(Class<?> type, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screens the app starts, as the system would. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next;
        // Each call consumes one recorded start. The loop stops at a null intent, an intent with
        // no component (an implicit one), or one aimed at another package, and returns the last
        // screen reached.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        return activity;
    }

    /** Ten seconds of the app's clock, frames and replies from the stand-in included. */
    private static void settle() throws InterruptedException {
        // 100 rounds of 100 ms advance the main looper clock by ten seconds; the 30 ms real sleep
        // in each round gives background threads time to post their results before the next idle.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // listFiles returns null when the directory is missing, as on a first run with no
        // target/app-data yet, so nothing is copied then.
        if (files == null) return;
        to.mkdirs();
        // Same-named files are overwritten; files already in the target that the source lacks are
        // left in place.
        for (File file : files) Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void printText(View view) {
        // An invisible or gone view hides its whole subtree, so returning here also skips its
        // children; the walk is depth-first, parents before children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
