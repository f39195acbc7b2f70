// Stand-in for the DU ad SDK, which can't be had: no ad network is set up.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    private DuAdNetwork() {
    }

    /**
     * Takes the SDK's placement JSON; there is nothing to set up.
     */
    public static void init(Context context, String json) {
    }
}
