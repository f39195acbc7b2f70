package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bravimex.weathergo.core.WeatherClient;
import com.bravimex.weathergo.core.model.QueryOptions;
import com.bravimex.weathergo.services.HotCityUpdateJobService;
import com.bravimex.weathergo.services.HotCityUpdateService;
import com.bravimex.weathergo.settings.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hot-city job (1006) and the legacy service store the hot cities of the located country. */
@RunWith(RobolectricTestRunner.class)
public class HotCityJobTest {
    private Application app;
    private WeatherDataManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIn.useWeatherServer();
        manager = WeatherDataManager.getInstance();
        // The country of the last located city, as the location job stores it.
        CommonUtils.saveCityInfo(app, StandIn.searchCity("tokyo").get(0));
    }

    private List<String> hotCities() {
        List<String> names = new ArrayList<>();
        for (QueryOptions city : manager.searchCities("JP", WeatherClient.getInstance().getLanguage())) {
            names.add(city.getSortOrder());
        }
        return names;
    }

    @Test
    public void jobStoresHotCitiesOfLocatedCountry() throws Exception {
        CommonUtils.scheduleHotCityUpdate(app);
        HotCityUpdateJobService job = StandIn.runJob(1006);

        assertTrue(StandIn.waitFor(() -> shadowOf(job).getIsJobFinished()));
        assertEquals(List.of("Tokyo", "Osaka"), hotCities());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST", sent.getAction());
        assertTrue(sent.getBooleanExtra("extra_hot_city_background", false));

        // A list younger than a day is not fetched again: the next run ends at once.
        HotCityUpdateJobService again = StandIn.runJob(1006);
        assertTrue(shadowOf(again).getIsJobFinished());
    }

    @Test
    public void legacyServiceStoresHotCities() throws Exception {
        HotCityUpdateService service = Robolectric.buildService(HotCityUpdateService.class).create().startCommand(0, 1).get();

        assertTrue(StandIn.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals(List.of("Tokyo", "Osaka"), hotCities());
    }
}
