/*
 * Drives the app from its launcher intent by taking the system's role. It owns the activity
 * controllers, starts whatever activities and services the app asks for, runs each newly seen
 * scheduled job once, and destroys finishing activities. start sets up location and launches, then
 * alternates runSystem with advancing the main looper by 250 ms for 40 steps, about ten seconds of
 * looper time. runSystem captures each activity the first time it reaches the front. shoot writes
 * that screen, its visible texts and, when a scroll view's content reaches below the screen, a
 * full-length page image.
 */
package com.bravimex.weathergo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start: the app on the Robolectric host as a device runs it for a new user. It does the host's part only:
 * the stand-in weather server set in the general settings, a system location near Shanghai, the manifest's
 * launcher activity, and what the system runs (main looper, started activities, scheduled jobs, started
 * services). Each screen it reaches is written to target/screens/ as a PNG with a .txt of its texts.
 * Not a test (its name is outside surefire's patterns): mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by activity class, one controller per class, in start order. A relaunched class is
     * removed and reinserted so it moves to the end, which top() reads as the front of the stack.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * Keys are compared by identity, so a job is skipped only while the scheduler hands back the
     * very same JobInfo object. A different object, even one with the same id, is run again.
     */
    private final Map<JobInfo, Boolean> jobsRun = new IdentityHashMap<>();
    /**
     * Activities already captured, in capture order. Its size numbers the screen files.
     */
    private final List<Object> shown = new ArrayList<>();
    /**
     * Activities that startActivity has already paused and stopped, so destroying them later skips
     * a second pause and stop.
     */
    private final Set<Activity> stopped = new HashSet<>();
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        StandIn.useWeatherServer();
        stubs.wallpaper.WallpaperServer.start();
        // The system's location: the permissions the manifest asks for, as the user grants them, and a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        // Resolves the launcher activity from the manifest instead of naming a class. NEW_TASK is
        // needed because the activity is started from the application context rather than from an
        // activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity for this package.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(launch);

        // Each step gives 250 ms of looper time and 50 ms of real time, so background threads can
        // post their results between passes. Over the 40 steps, delayed posts of up to about ten
        // seconds get to run.
        for (int step = 0; step < 40; step++) {
            runSystem();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        runSystem();
        Activity last = top();
        // The final front screen is shot again, even if it was already captured, under an -end
        // name numbered one past the captured screens. After three captures, for example, it is
        // 04-<class>-end.
        shoot(last, String.format("%02d-%s-end", shown.size() + 1, last == null ? "" : last.getClass().getSimpleName()));
    }

    /** What the system does for the app until nothing is left to start. */
    private void runSystem() throws Exception {
        // Repeats until a whole pass starts, runs or destroys nothing, because each of those
        // actions can post more work or start more components.
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
                more = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                more = true;
            }
            JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The list is copied first, so the loop does not iterate the scheduler's list directly
            // while jobs run.
            for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
                if (!jobsRun.containsKey(job)) {
                    jobsRun.put(job, true);
                    runJob(job);
                    more = true;
                }
            }
            for (ActivityController<? extends Activity> c : activities.values()) {
                // An activity already in stopped, stopped earlier by startActivity, is only
                // destroyed. Any other is paused and stopped first, so each activity goes through
                // pause and stop once.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    (stopped.remove(c.get()) ? c : c.pause().stop()).destroy();
                    more = true;
                }
            }
            Activity top = top();
            // An activity is shot only the first time it reaches the front. The extra idle lets
            // posted layout and data work finish before drawing.
            if (top != null && !shown.contains(top)) {
                shown.add(top);
                shadowOf(Looper.getMainLooper()).idle();
                shoot(top, String.format("%02d-%s", shown.size(), top.getClass().getSimpleName()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        // Needs an explicit intent: one without a component throws here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> running = activities.get(cls);
        // A live instance of the same class receives the intent through newIntent, so one class
        // never has two live controllers.
        if (running != null && !running.get().isDestroyed()) {
            running.newIntent(intent);
            return;
        }
        // Every other live, unfinished activity is paused and stopped before the new one is set
        // up. stopped.add returns false for one that is already stopped, so none is stopped twice.
        for (ActivityController<? extends Activity> c : activities.values()) {
            if (!c.get().isDestroyed() && !c.get().isFinishing() && stopped.add(c.get())) {
                c.pause().stop();
            }
        }
        activities.remove(cls);
        activities.put(cls, Robolectric.buildActivity(cls, intent).setup());
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1 on every start. The controller is not
        // kept.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private void runJob(JobInfo job) throws Exception {
        Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
        JobService service = Robolectric.buildService(cls).create().get();
        // Only the job id, extras and transient extras are filled in. Every other field is null, 0
        // or false.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        System.out.println("start: job " + job.getId() + " " + cls.getSimpleName());
        service.onStartJob(params);
    }

    /**
     * The front is the last live, unfinished controller in insertion order, or null when there is
     * none.
     */
    private Activity top() {
        Activity top = null;
        for (ActivityController<? extends Activity> c : activities.values()) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                top = c.get();
            }
        }
        return top;
    }

    /** The screen as a PNG and its texts beside it. */
    private void shoot(Activity activity, String name) throws Exception {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        // The screen image and the text list are written before the taller page layout below, so
        // both reflect the screen as it is shown.
        draw(root, width, height, name);
        try (PrintWriter out = new PrintWriter(new File(screens, name + ".txt"), "UTF-8")) {
            texts(root, out);
        }
        // The whole length of a scrolling page, as the user sees it scrolling down.
        int below = below(root);
        // Example: a 1067-pixel window whose scroll view is 900 high with 1400 of content gives
        // below = 500. The page is then measured and drawn at 1567 pixels, so the scroll view can
        // grow by 500 and show all of its content.
        if (below > 0) {
            draw(root, width, height + below, name + "-page");
            // Measuring and laying out again at the real height, without drawing, puts the views
            // back to screen size for the following steps.
            draw(root, width, height, null);
        }
        System.out.println("start: screen " + name + " (" + activity.getClass().getName() + ")");
    }

    private void draw(View root, int width, int height, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        if (name == null) {
            return;
        }
        // The PNG encoder ignores the quality value of 100; the image is always lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** How far the shown scrolling view's content reaches below it. */
    private static int below(View view) {
        // A hidden view, and everything inside it, adds nothing.
        if (!view.isShown()) {
            return 0;
        }
        // A scroll view's first child is its content. The overflow is the content's height minus
        // the scroll view's own height, never below zero. Scroll views nested inside it are not
        // searched.
        if (view instanceof android.widget.ScrollView && ((ViewGroup) view).getChildCount() > 0) {
            return Math.max(0, ((ViewGroup) view).getChildAt(0).getHeight() - view.getHeight());
        }
        // Otherwise, the largest overflow among on-screen children is used, so a page with two
        // scroll views grows only by the larger overflow.
        int most = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (onScreen(view, child)) {
                    most = Math.max(most, below(child));
                }
            }
        }
        return most;
    }

    /** A page of a pager beside the shown one is off the screen. */
    private static boolean onScreen(View parent, View child) {
        // Child bounds are in the parent's content coordinates, so the parent's horizontal scroll
        // is subtracted. For example, a page at left 720 in a 720-wide parent scrolled to 0 fails
        // 720 < 720 and is skipped.
        return child.getRight() - parent.getScrollX() > 0 && child.getLeft() - parent.getScrollX() < parent.getWidth();
    }

    private static void texts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        // Depth-first, in child order, with one line per non-empty text. TextView subclasses such
        // as Button count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (onScreen(view, ((ViewGroup) view).getChildAt(i))) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
