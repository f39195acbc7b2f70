/*
 * Callback adapter that keeps the main detail activity and overrides no callbacks.
 */
package com.bravimex.weathergo;

import com.bravimex.weathergo.callback.DetailCallback;

class DetailMainAdapter extends DetailCallback.Adapter {
    final DetailActivityMain main;

    DetailMainAdapter(DetailActivityMain main) {
        this.main = main;
    }
}
