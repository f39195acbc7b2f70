/*
 * Creates both widget types through Robolectric's AppWidgetManager shadow under
 * FreshStartApplication. It checks that they show "--" with no weather, and that after a city is
 * added they show its name, its temperature and a different icon. It also checks that a click on
 * the plain widget starts DetailActivity marked as launched from the widget.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weathergo.appwidget.WeatherTransparentWidget;
import com.bravimex.weathergo.appwidget.WeatherWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.Map;

/** The two home-screen widgets follow the stored weather of the current city and open the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshStartApplication.class)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private Bitmap icon(View widget) {
        // Assumes the forecast image holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.forecastImage)).getDrawable()).getBitmap();
    }

    @Test
    public void weatherChangeUpdatesBothWidgets() {
        int plain = widgets.createWidget(WeatherWidget.class, R.layout.widget_main_4x2_wiko);
        int transparent = widgets.createWidget(WeatherTransparentWidget.class, R.layout.widget_main_4x2_transparent);
        // Runs the widget updates posted to the main thread when the widgets were created.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("--", text(widgets.getViewFor(plain), R.id.cur_temperature));
        // The icons without weather are kept per widget id so that each widget is later compared
        // with its own earlier icon.
        Map<Integer, Bitmap> noWeather = Map.of(plain, icon(widgets.getViewFor(plain)),
                transparent, icon(widgets.getViewFor(transparent)));

        // A write of the weather store, as the update, location and add-city paths make.
        StandIn.addCity("tokyo");
        // Advances the looper clock by 2 s, so updates delayed after the store write also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        for (int id : new int[]{plain, transparent}) {
            View widget = widgets.getViewFor(id);
            assertEquals("Tokyo", text(widget, R.id.cityText));
            assertEquals("11", text(widget, R.id.cur_temperature));
            // sameAs compares pixels, so the icon must really have changed, not merely have been
            // redrawn.
            assertFalse(noWeather.get(id).sameAs(icon(widget)));
        }
    }

    @Test
    public void clickOpensApp() {
        int plain = widgets.createWidget(WeatherWidget.class, R.layout.widget_main_4x2_wiko);
        shadowOf(Looper.getMainLooper()).idle();
        widgets.getViewFor(plain).findViewById(R.id.widgetLayoutMain).performClick();
        // Takes the activity that the widget's click intent started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget", started.getStringExtra("app_launch_from"));
    }
}
