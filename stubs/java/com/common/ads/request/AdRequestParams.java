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

    public static class Builder {
        String placement;
        int adType;

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }
    }
}
