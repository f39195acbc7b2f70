/*
 * Turns an XML city search response into a list of CityInfo objects and hands the outcome to a
 * WeatherCallback. BaseRequestTask.call does the fetch and passes the response reader to parse. It
 * then hands the resulting code, message and list to notifyResult, which forwards them to the
 * listener given to setListener. The request port serves as the task id in the log line and the
 * callback.
 */
package com.bravimex.weathergo.core.service.events;

import com.bravimex.weathergo.core.model.CityInfo;
import com.bravimex.weathergo.core.service.WeatherInfoAdapter;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.core.service.parser.YahooXmlParser;
import com.bravimex.weathergo.core.service.remote.RemotePlace;
import com.bravimex.weathergo.core.service.events.base.BaseRequestTask;
import com.bravimex.weathergo.core.service.events.callback.WeatherCallback;
import com.bravimex.weathergo.core.service.exception.ServiceException;
import com.bravimex.weathergo.core.service.net.ApiRequest;
import com.bravimex.weathergo.core.service.net.ResultData;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CityInfoTask extends BaseRequestTask<List<CityInfo>> {
    private static final String logTag = CityInfoTask.class.getName();
    /**
     * Receives onCityResult; while unset, the result is only logged and returned from call.
     */
    private WeatherCallback listener;

    public CityInfoTask(ApiRequest request) {
        super(request);
    }

    public void setListener(WeatherCallback listener) {
        this.listener = listener;
    }

    @Override
    public ResultData<List<CityInfo>> parse(Reader reader) {
        ResultData<List<CityInfo>> results = new ResultData<>();
        // Stays -1000 when the parser yields null or an empty list, so an empty response carries
        // neither data nor a message.
        results.setCode(-1000);
        int port = request.getPort();
        try {
            // The response body is XML.
            List<RemotePlace> cities = YahooXmlParser.parseCities(reader);
            if (cities != null && cities.size() > 0) {
                List<CityInfo> places = new ArrayList<>();
                // Each parsed place becomes one CityInfo in the parser's order, with source and
                // city type set before fillPlace copies the remote fields.
                for (RemotePlace city : cities) {
                    CityInfo place = new CityInfo();
                    place.setSourceType("yahoo");
                    // task 4100 carries a cityType query parameter
                    if (port == 4100) {
                        place.setCityType(request.getQueryParam("cityType"));
                    }
                    WeatherInfoAdapter.fillPlace(place, city);
                    places.add(place);
                }
                results.setCode(1000);
                results.setData(places);
                results.setMessage("success!");
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML and read errors share code -2003, with the exception text as the
            // message.
            results.setCode(-2003);
            results.setMessage(e.getMessage());
        } catch (ServiceException e) {
            // Service errors keep their own code, so the callback sees the parser's failure
            // reason.
            results.setCode(e.getCode());
            results.setMessage(e.getMessage());
        } finally {
            // The reader is closed here whatever the outcome, and call closes it again after parse
            // returns.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.info(logTag, "obtain city info finish, task: %d, code: %d, message: %s",
                port, results.getCode(), results.getMessage());
        return results;
    }

    @Override
    public void notifyResult(int port, int resultCode, String message, List<CityInfo> result) {
        // Without a listener the result is dropped without any notice.
        if (listener != null) {
            listener.onCityResult(port, resultCode, message, result);
        }
    }
}
