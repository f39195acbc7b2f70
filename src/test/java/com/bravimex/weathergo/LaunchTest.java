/*
 * Drives the launcher activity through its welcome screen. The tests check that it is the app's
 * launcher entry, that it starts the main screen once after a delay, and that it finishes only
 * once the main screen is up. They also check that the add-city shortcut action leads to search.
 * Each test advances the main looper's clock and then reads the started activities from the
 * application's shadow.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher's welcome screen, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DetailActivity launch(Intent intent) {
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void welcomeThenMainScreenOnce() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity the package manager resolves for the launcher intent must be
        // DetailActivity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        assertEquals(DetailActivity.class.getName(), launcher.activityInfo.name);
        DetailActivity welcome = launch(intent.setComponent(new ComponentName(app, launcher.activityInfo.name)));
        ViewGroup screen = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("WeatherGo", ((TextView) screen.getChildAt(0)).getText().toString());
        // Nothing has started at 900 ms, and the main screen has started by 1100 ms in all, so the
        // welcome delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), main.getComponent().getClassName());
        // Calling launchMain again after the delay must not start a second main screen.
        welcome.launchMain();
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(welcome.isFinishing());
        Robolectric.buildActivity(DetailActivityMain.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The welcome screen finishes only after the main screen is created and the looper has
        // run.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void addCityShortcutOpensSearch() {
        launch(new Intent("com.bravimex.weathergo.ACTION_SHORTCUT_ADD_CITY").setClass(app, DetailActivity.class));
        // The shortcut intent needs the same delay before search is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("extra_shortcut_add_city", false));
    }
}
