// Stand-in for the maker's ad request library (com.common.ads.request), which can't be had: it asks
// no server, and answers at once with an empty version and parameter.
package com.common.ads.request;

import android.content.Context;

/**
 * Asks for the parameters of an ad placement.
 */
public class AdRequester {

    /**
     * The answer to a request: the placement's version and its request parameter.
     */
    public static class Result {
        private final String version;
        private final String param;

        Result(String version, String param) {
            this.version = version;
            this.param = param;
        }

        public String getVersion() {
            return version;
        }

        public String getParam() {
            return param;
        }
    }

    /**
     * Never null; with no ad server, version and parameter are empty whatever the retries.
     */
    public Result request(Context context, AdRequestParams.Builder params, int retryTimes) {
        return new Result("", "");
    }
}
