/*
 * Tests WeatherClient and its request and parsing classes. Live queries go through the general
 * settings to the server from StandIn and are awaited, so their callbacks have run before the
 * asserts. Signing, unit conversion and malformed XML are checked on built requests and parsers
 * without the network. Cities and Weather are callbacks that keep the last code and payload for
 * the asserts.
 */
package com.bravimex.weathergo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.bravimex.weathergo.StandIn;
import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.NetworkConfig;
import com.bravimex.weathergo.core.service.common.concurrent.AsyncResult;
import com.bravimex.weathergo.core.service.common.concurrent.DataService;
import com.bravimex.weathergo.core.service.events.CityInfoTask;
import com.bravimex.weathergo.core.service.events.WeatherInfoTask;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.WeatherRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The weather client's jobs against the stand-in weather server, reached through the general settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherClientTest {
    private WeatherClient client;

    /**
     * Keeps the last city result. names() throws NullPointerException when the query returned null
     * cities.
     */
    static class Cities implements WeatherCallback {
        int code;
        List<CityInfo> cities;

        @Override
        public void onCityResult(int port, int code, String msg, List<CityInfo> cities) {
            this.code = code;
            this.cities = cities;
        }

        List<String> names() {
            List<String> names = new ArrayList<>();
            for (CityInfo city : cities) names.add(city.getName());
            return names;
        }
    }

    static class Weather implements LocationCallback2 {
        int code;
        WeatherInfo info;

        @Override
        public void onWeatherResult(int port, int code, String msg, WeatherInfo info) {
            this.code = code;
            this.info = info;
        }
    }

    @Before
    public void setUp() {
        client = WeatherClient.getInstance();
        // Initialised with a new DataService before each test, and before the settings are applied
        // on the next line.
        client.init(RuntimeEnvironment.getApplication(), new DataService());
        StandIn.useWeatherServer();
    }

    /**
     * Blocks on the pending query and then hands back the same callback, so its fields are filled
     * when read.
     */
    private Cities cities(AsyncResult pending, Cities callback) {
        pending.await();
        return callback;
    }

    /**
     * Starts a forecast query for the woeid, waits for it, and returns the callback holding its
     * code and WeatherInfo.
     */
    private Weather weather(String woeid) {
        Weather callback = new Weather();
        client.queryForecast(woeid, callback).await();
        return callback;
    }

    @Test
    public void searchesCitiesByText() {
        Cities york = new Cities();
        cities(client.queryCityByText("york", york), york);
        Cities paris = new Cities();
        cities(client.queryCityByText("paris", paris), paris);
        Cities none = new Cities();
        cities(client.queryCityByText("nowhere-at-all", none), none);

        assertEquals(1000, york.code);
        assertEquals(List.of("New York"), york.names());
        assertEquals(List.of("Paris"), paris.names());
        assertEquals("FR", paris.cities.get(0).getCountryCode());
        assertEquals(-1000, none.code);
        // A failed search gives code -1000 and null cities, so names() is not called on it.
        assertNull(none.cities);
    }

    @Test
    public void findsCityByWoeidWithItsTimeZone() {
        Cities found = new Cities();
        cities(client.queryCityByWoeid2("1118370", found), found);

        assertEquals(1000, found.code);
        assertEquals("Tokyo", found.cities.get(0).getName());
        assertEquals("1118370", found.cities.get(0).getCityId());
        // The time zone comes back with the city found by woeid.
        assertEquals("Asia/Tokyo", found.cities.get(0).getTimezone());
    }

    @Test
    public void findsNearestCityToLocation() {
        Cities near = new Cities();
        // Latitude first, as every caller passes it; a point just outside Manchester.
        cities(client.queryCityByLocation("53.40", "-2.30", near), near);

        assertEquals(1000, near.code);
        assertEquals(List.of("Manchester"), near.names());
    }

    @Test
    public void listsHotCitiesOfCountry() {
        Cities hot = new Cities();
        cities(client.queryHotCities("0", "GB", hot), hot);

        assertEquals(1000, hot.code);
        assertEquals(List.of("London", "Manchester"), hot.names());
        // The result's city type equals the "0" passed as the first argument.
        assertEquals("0", hot.cities.get(0).getCityType());
    }

    @Test
    public void fetchesWeatherOfPlace() {
        Weather london = weather("44418");

        assertEquals(1000, london.code);
        WeatherInfo info = london.info;
        assertEquals("44418", info.getCityId());
        assertEquals("London", info.getCityName());
        assertEquals("10", info.getDetail().temperature.replace(".0", ""));
        // Yahoo code 12 (rain) is the app's code 6.
        assertEquals("6", info.getCurrent().condition);
        assertTrue(info.getDays().size() >= 5);
        assertEquals("7", info.getDays().get(0).low);
        assertEquals("12", info.getDays().get(0).high);
        assertEquals(24, info.getHours().size());
        // Hourly entries come in ascending date order.
        assertTrue(info.getHours().get(0).date < info.getHours().get(1).date);
    }

    @Test
    public void worksOverEveryClientAndMethod() {
        for (String network : new String[]{"1", "0"}) {
            for (String method : new String[]{"0", "1"}) {
                StandIn.useWeatherServer(method, network);
                Weather paris = weather("615702");
                // The message names the failing pair: "10" is network "1" (OkHttp) with method "0"
                // (POST).
                assertEquals(network + method, 1000, paris.code);
                assertEquals("Paris", paris.info.getCityName());
            }
        }
    }

    @Test
    public void reissuesRevokedTokenAndRetries() {
        // The first call makes the client obtain a token that the server accepts.
        assertEquals(1000, weather("44418").code);
        String oldToken = NetworkConfig.getInstance().getToken();
        StandIn.weatherServer().revokeTokens();

        // The server now rejects the old token, yet this call still gets 1000, so the client
        // obtained a new token and retried.
        Weather again = weather("44418");

        assertEquals(1000, again.code);
        assertNotEquals(oldToken, NetworkConfig.getInstance().getToken());
    }

    @Test
    public void reportsRefusedRequestCode() {
        // The stand-in answers 404 for a place it does not know: OkHttp's non-2xx code, then Apache's.
        assertEquals(-2005, weather("999999").code);
        StandIn.useWeatherServer("0", "0");
        // Switching to network "0" changes the reported code for the same 404.
        assertEquals(-2006, weather("999999").code);
    }

    @Test
    public void signsPathMethodHeadersAndParamsWithoutLanguage() throws Exception {
        // A fixed token makes its part of the signed string predictable.
        NetworkConfig.getInstance().setToken("JWT");
        ApiRequest request = WeatherRequests.forecastRequest("2151330", "en-US", 1).build();

        // Path, then method, then the headers in name order as name=value with no separators, then
        // the params. "en-US" is absent even though it was passed. The timestamp and uuid are read
        // from the request, since they change on every build.
        String expected = "/WeatherRest/v3/queryForecastByWoeidPOST"
                + "x-timestamp=" + request.getHeaders().get("x-timestamp")
                + "x-token=JWT"
                + "x-uuid=" + request.getHeaders().get("x-uuid")
                + "channelType=1woeid=2151330";
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(expected.getBytes(StandardCharsets.UTF_8));
        // %064x pads to 64 hex digits, keeping leading zeros that BigInteger drops; a digest
        // starting with byte 0x0a prints as "0a".
        assertEquals(String.format("%064x", new BigInteger(1, digest)), request.getHeaders().get("x-signature"));
    }

    @Test
    public void fahrenheitWeatherIsConvertedToCelsius() {
        ApiRequest request = WeatherRequests.forecastRequest("1", "en-US", 1);
        // The request only sets up the task; parse reads the given XML with no network call.
        WeatherInfo info = new WeatherInfoTask(request).parse(new StringReader("<weathers><weather>"
                + "<detail><temperature>50</temperature></detail><condition><temperature>50</temperature></condition>"
                + "<units><temperature>F</temperature></units></weather></weathers>")).getData();

        assertEquals("C", info.getUnits().temperature);
        // Worked conversion: (50 − 32) × 5 / 9 = 10, and the units change from "F" to "C".
        assertEquals("10", info.getCurrent().temperature);
    }

    @Test
    public void malformedXmlIsParseFailure() {
        ApiRequest cityRequest = WeatherRequests.cityByTextRequest("x", "en-US", 1);
        ApiRequest weatherRequest = WeatherRequests.forecastRequest("1", "en-US", 1);

        // Both parsers report -2003 for XML cut off mid-tag or mid-element.
        assertEquals(-2003, new CityInfoTask(cityRequest).parse(new StringReader("<places><place><woeid>1")).getCode());
        assertEquals(-2003, new WeatherInfoTask(weatherRequest).parse(new StringReader("<weathers><weather")).getCode());
    }
}
