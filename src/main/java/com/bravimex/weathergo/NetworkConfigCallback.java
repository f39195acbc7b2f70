/*
 * Applies a freshly loaded network config to the detail activity and saves parts of it. For any
 * status except invalid, and only for a config of type NWConfigsData, it stores the data on the
 * activity and applies it. It then updates the AC link setting and the news reminder interval when
 * they are present, and saves the config plus the optional luck ad url and text into ad settings.
 * Last, it saves the config cache under the activity's configKey. Other statuses or config types
 * are ignored.
 */
package com.bravimex.weathergo;

import com.bravimex.configelment.StringElement;
import com.bravimex.remoteconfig.ConfigCache;
import com.bravimex.remoteconfig.ConfigLoader;
import com.bravimex.remoteconfig.LoadResult;
import com.bravimex.weathergo.ads.AdSettings;
import com.bravimex.weathergo.config.NWConfigsData;
import com.bravimex.weathergo.config.NotificationConfig;
import com.bravimex.weathergo.core.service.log.Logger;

class NetworkConfigCallback implements ConfigLoader.ConfigCallback {
    final DetailActivityMain activity;

    NetworkConfigCallback(DetailActivityMain a) {
        activity = a;
    }

    @Override
    public void onLoaded(Object config, LoadResult.LoadStatus loadedStatus) {
        if (LoadResult.LoadStatus.invalid != loadedStatus) {
            if (null != config && config instanceof NWConfigsData) {
                NWConfigsData data = (NWConfigsData) config;
                activity.nwConfigs = data;
                activity.applyNetworkConfigs();
                // isShowAds is only logged here; applyNetworkConfigs has already run with the
                // whole data.
                if (null != data.getIsShowAds()) {
                    Logger.info("DetailActivityMain", "mNetworkConfigs, isShowAds:" + data.getIsShowAds().toString());
                } else {
                    Logger.info("DetailActivityMain", "mNetworkConfigs, isShowAds:null");
                }

                if (null != data.getIsShowACLink()) {
                    Logger.info("DetailActivityMain", "mNetworkConfigs. isShowAcLink:" + data.getIsShowACLink().getValue());
                    activity.updateAcEnable(data.getIsShowACLink().getValue());
                }

                if (null != data.getNotificationDur()) {
                    Logger.info("DetailActivityMain", "mNetworkConfigs.getNotificationDur:" + data.getNotificationDur().getValue());
                    // The value is taken as hours, at 3600 * 1000 ms per hour, so 6 gives
                    // 21,600,000 ms; the long literals keep the product in long arithmetic.
                    long notificationDurationMillis = data.getNotificationDur().getValue() * 3600L * 1000L;
                    NotificationConfig.updateNewsReminderTime(activity.getApplicationContext(), notificationDurationMillis);
                }

                AdSettings.saveConfig(activity.getApplicationContext(), data);
                StringElement luckAdUrl = data.getLuckAdUrl();
                if (luckAdUrl != null) {
                    AdSettings.saveLuckAdUrl(activity.getApplicationContext(), luckAdUrl.getValue());
                }
                StringElement luckAdText = data.getLuckAdText();
                if (luckAdText != null) {
                    AdSettings.saveLuckAdText(activity.getApplicationContext(), luckAdText.getValue());
                }

                // Runs last, after every setting above has been stored.
                ConfigCache.save(activity.getApplication(), activity.configKey);
            }
        }
    }
}
