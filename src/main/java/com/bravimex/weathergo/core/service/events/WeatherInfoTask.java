/*
 * Parses an XML weather response into a single WeatherInfo and reports it through a
 * LocationCallback2. BaseRequestTask.call fetches the response and calls parse, then notifyResult,
 * which forwards the port, code, message and WeatherInfo to the listener. Only the first entry the
 * parser returns is used. The woeid comes from the request's query parameter rather than from the
 * parsed entry.
 */
package com.bravimex.weathergo.core.service.events;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.WeatherInfoAdapter;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.remote.RemoteWeather;
import com.bravimex.weathergo.core.service.parser.YahooXmlParser;
import com.bravimex.weathergo.core.service.events.base.BaseRequestTask;
import com.bravimex.weathergo.core.service.events.callback.LocationCallback2;
import com.bravimex.weathergo.core.service.exception.ServiceException;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.ResultData;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class WeatherInfoTask extends BaseRequestTask<WeatherInfo> {
    private static final String logTag = WeatherInfoTask.class.getName();
    private LocationCallback2 listener;

    public WeatherInfoTask(ApiRequest request) {
        super(request);
    }

    public void setListener(LocationCallback2 listener) {
        this.listener = listener;
    }

    @Override
    public ResultData<WeatherInfo> parse(Reader reader) {
        ResultData<WeatherInfo> results = new ResultData<>();
        // Stays -1000 if the reader is null or the parser finds no entries, and in those cases no
        // data or message is set.
        results.setCode(-1000);
        // A null reader skips parsing and goes straight to the log line.
        if (reader != null) {
            try {
                // The response body is XML.
                List<RemoteWeather> weathers = YahooXmlParser.parseWeather(reader);
                if (weathers != null && weathers.size() > 0) {
                    // Later entries are ignored: with two entries returned, only index 0 becomes
                    // the result.
                    RemoteWeather weatherEntry = weathers.get(0);
                    WeatherInfo weather = new WeatherInfo();
                    // Set before convertWeather runs, taken from the request that was sent.
                    weather.setWoeid(request.getQueryParam("woeid"));
                    weather.setSourceType("yahoo");
                    WeatherInfoAdapter.convertWeather(weather, weatherEntry);
                    results.setCode(1000);
                    results.setData(weather);
                    results.setMessage("success!");
                }
            } catch (XmlPullParserException | IOException e) {
                // XML and read failures both map to -2003, with the exception text as the message.
                results.setCode(-2003);
                results.setMessage(e.getMessage());
            } catch (ServiceException e) {
                // ServiceException code and message pass through unchanged to the callback.
                results.setCode(e.getCode());
                results.setMessage(e.getMessage());
            } finally {
                // Closing in finally releases the reader even when parsing throws.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Logger.info(logTag, "obtain weather info finish, task: %d, code: %d, message: %s",
                request.getPort(), results.getCode(), results.getMessage());
        return results;
    }

    @Override
    public void notifyResult(int port, int resultCode, String message, WeatherInfo result) {
        // Without a listener the result is dropped without any notice.
        if (listener != null) {
            listener.onWeatherResult(port, resultCode, message, result);
        }
    }
}
