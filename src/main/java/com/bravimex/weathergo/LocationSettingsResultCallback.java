package com.bravimex.weathergo;

import android.content.IntentSender;
import android.util.Log;

import com.bravimex.weathergo.core.service.log.Logger;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Handles the result of a location settings check. Only SUCCESS, RESOLUTION_REQUIRED and
 * SETTINGS_CHANGE_UNAVAILABLE get handling; any other status is ignored.
 */
class LocationSettingsResultCallback implements ResultCallback<LocationSettingsResult> {
	final DetailActivityMain activity;

	LocationSettingsResultCallback(DetailActivityMain main) {
		this.activity = main;
	}

	@Override
	public void onResult(LocationSettingsResult result) {
		final Status status = result.getStatus();
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS: {
				// All location settings are satisfied.
				Logger.logDebug("DetailActivityMain", "All location settings are satisfied.");
				break;
			}
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {
				// Location settings are not satisfied, but could be fixed by showing the user a dialog.
				Logger.logDebug("DetailActivityMain", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
				try {
					// Show the resolution dialog with request code 1234.
					status.startResolutionForResult(activity, 1234);
				} catch (IntentSender.SendIntentException e) {
					// A failed launch is only logged. The user then sees no dialog, and nothing
					// else happens.
					Log.i("DetailActivityMain", "PendingIntent unable to execute request.");
				}
				break;
			}
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {
				// Location settings are not satisfied and cannot be fixed here, so no dialog is shown.
				Logger.logDebug("DetailActivityMain", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
				break;
			}
		}
	}
}
