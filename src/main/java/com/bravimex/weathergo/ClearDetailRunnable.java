/*
 * Posted task that ends the splash through DetailActivity's static finishSplash when it runs.
 */
package com.bravimex.weathergo;

class ClearDetailRunnable implements Runnable {
    final DetailActivityMain main;

    ClearDetailRunnable(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        DetailActivity.finishSplash();
    }
}
