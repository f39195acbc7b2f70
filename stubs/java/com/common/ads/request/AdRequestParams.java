// Stand-in for the maker's ad request library (com.common.ads.request), which can't be had.
package com.common.ads.request;

/**
 * What an ad request asks for: a placement and an ad type, set through the builder.
 */
public class AdRequestParams {

    private AdRequestParams() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The stand-in requester asks no server, so nothing set here is kept.
     */
    public static class Builder {
        public Builder setPlacement(String placement) {
            return this;
        }

        public Builder setAdType(int adType) {
            return this;
        }
    }
}
