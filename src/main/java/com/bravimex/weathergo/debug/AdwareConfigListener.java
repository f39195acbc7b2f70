/*
 * Handles the end of a config load for AdwareDebugActivity: an invalid status or a null entity
 * shows no configs, and any other result shows the entity if it is NWConfigsData, then starts a
 * ConfigCache fetch.
 */
package com.bravimex.weathergo.debug;

import com.bravimex.config.ConfigCache;
import com.bravimex.config.ConfigLoader;
import com.bravimex.config.LoadResult;
import com.bravimex.weathergo.config.NWConfigsData;

class AdwareConfigListener implements ConfigLoader.LoadListener {
    final AdwareDebugActivity activity;

    AdwareConfigListener(AdwareDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Object entity, LoadResult.LoadStatus status) {
        if (LoadResult.LoadStatus.invalid == status || entity == null) {
            activity.showConfigs(null);
        } else {
            if (entity instanceof NWConfigsData) {
                activity.showConfigs((NWConfigsData)entity);
            }
            // The fetch also starts for a valid entity that is not NWConfigsData and so was not
            // shown.
            ConfigCache.fetchConfigs(activity.getApplication(), activity.loadCallback);
        }
    }
}
