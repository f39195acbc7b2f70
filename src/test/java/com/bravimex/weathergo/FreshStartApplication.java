/*
 * Clears three static singletons before the normal application start, so each test's application
 * builds them again from its own Context.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.service.LocationFetcher;
import com.bravimex.weathergo.tips.AlarmScheduler;
import com.bravimex.weathergo.tips.TipPrefs;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a new process starts it. Robolectric runs every test's application in one JVM, so the
 * singletons that keep the first Context they were given (alarms, tip times, system location) are
 * cleared before the start; use with @Config(application = FreshStartApplication.class).
 */
public class FreshStartApplication extends WeatherApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AlarmScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(TipPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationFetcher.class, "instance", null);
        // super.onCreate must run after the clears, so that it rebuilds the singletons with this
        // application.
        super.onCreate();
    }
}
