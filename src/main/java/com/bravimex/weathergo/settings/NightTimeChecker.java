package com.bravimex.weathergo.settings;

import com.bravimex.weathergo.core.model.WeatherInfo;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.time.DateUtil;

public class NightTimeChecker {

    private static String logTag = "IsInNight";

    /**
     * It is night when the time in the current weather's zone is after sunset or before sunrise,
     * compared as formatted strings. A time equal to either one counts as day.
     */
    public static boolean isNightTime(WeatherInfo weatherInfo, long loclTime) {

        String t =  DateUtil.formatTime(weatherInfo.getSun().sunrise);
        String sports =  DateUtil.formatTime(weatherInfo.getSun().sunset);
        String nt = DateUtil.formatTimeInZone(weatherInfo.getCurrent().timeZone, loclTime);
        boolean b = true;
        if (nt.compareTo(sports) > 0 || nt.compareTo(t) < 0) {
            b = true;
        } else {
            b = false;
        }

        Logger.debug(logTag, "是否为晚上：" + b);
        return b;
    }
}
