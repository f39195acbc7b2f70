/*
 * Posted task that ends the splash through DetailActivity's static finishSplash when it runs.
 */
package com.bravimex.weathergo;

class DetailStaticRunnable implements Runnable {
    final DetailActivityMain main;

    DetailStaticRunnable(DetailActivityMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        DetailActivity.finishSplash();
    }
}
