/*
 * Success and failure both arrive through this one method and are told apart by resultCode.
 */
package com.bravimex.weathergo.core.service.events.callback;

import com.bravimex.weathergo.core.model.CityInfo;

/**
 * Result of a system location fix (request code 4102). On success the CityInfo holds only the
 * latitude and longitude.
 */
public interface LocationCallback {
    void onLocatedResult(int requestCode, int resultCode, String message, CityInfo cityInfo);
}
