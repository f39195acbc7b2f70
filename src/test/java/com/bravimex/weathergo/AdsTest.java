/*
 * Robolectric tests that set remote config values through StandIn and start the main activity to
 * check its ad fields. They then start the launch activity and check whether it builds a splash ad
 * before moving on to the main screen. Permissions are granted before each test, and tearDown
 * calls useRemoteConfig with no values after each one.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Ad slots driven by the remote config: the launch screen's splash ad and the main screen's slot. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        StandIn.useRemoteConfig();
    }

    /** The main screen with this config, after its config and country callbacks. */
    private DetailActivityMain startMain(String... config) throws Exception {
        StandIn.useRemoteConfig(config);
        // setup takes the activity to resumed. Idling the main looper then runs the posted config
        // and country callbacks. Clearing the started activities keeps anything the main screen
        // started out of the later launch checks.
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private void assertLaunchesMain() {
        // The launch screen must not move on at once. Within one second of looper time, it must
        // have started the main activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adsOnTakeSplashPathAndLeaveSlotEmpty() throws Exception {
        DetailActivityMain main = startMain("isShowAds=true", "countryId=DE");
        assertEquals("DE", main.countryCode);
        assertSame(main.adLoader, main.adsManager);
        assertEquals(0, main.adsContainer.getChildCount());
        assertEquals(View.GONE, main.adsContainer.getVisibility());

        DetailActivity launch = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertNotNull(launch.splashContainer);
        // setup does not set the splash ad synchronously, so the test polls in real time, up to 50
        // × 100 ms = 5 s, before asserting.
        for (int i = 0; i < 50 && launch.splashAD == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(launch.splashAD);
        shadowOf(Looper.getMainLooper()).idle();
        assertLaunchesMain();
    }

    @Test
    public void adsOffShowPlainWelcome() throws Exception {
        // Ads are turned on in a first start, so this test checks that turning them off afterwards
        // clears the ad manager, not just an untouched default.
        startMain("isShowAds=true", "countryId=DE");
        DetailActivityMain main = startMain("isShowAds=false", "countryId=DE");
        assertNull(main.adsManager);
        assertEquals(View.GONE, main.adsContainer.getVisibility());

        DetailActivity launch = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertNull(launch.findViewById(R.id.splash_container));
        assertLaunchesMain();
    }
}
