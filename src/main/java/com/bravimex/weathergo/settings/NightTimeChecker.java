/*
 * Decides whether a given time falls outside the sunrise-to-sunset span of a WeatherInfo by
 * comparing formatted time strings.
 */
package com.bravimex.weathergo.settings;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.time.DateUtil;

public class NightTimeChecker {

    private static String logTag = "IsInNight";

    public static boolean isNightTime(WeatherInfo weatherInfo, long loclTime) {

        String sunrise =  DateUtil.formatTime(weatherInfo.getSun().sunrise);
        String sunset =  DateUtil.formatTime(weatherInfo.getSun().sunset);
        // now is formatted in the current conditions' time zone, while sunrise and sunset are
        // formatted without a zone.
        String now = DateUtil.formatTimeInZone(weatherInfo.getCurrent().timeZone, loclTime);
        boolean night = true;
        // This compares strings, not numbers, and a time equal to sunrise or sunset counts as day.
        if (now.compareTo(sunset) > 0 || now.compareTo(sunrise) < 0) {
            night = true;
        } else {
            night = false;
        }

        Logger.debug(logTag, "是否为晚上：" + night);
        return night;
    }
}
