/*
 * Runnable that LuckAdWebChromeClient posts 300 ms after load progress exceeds 90; it keeps that
 * client as its owner.
 */
package com.bravimex.weathergo.ads;

class ProgressReloadTask implements Runnable {
    final LuckAdWebChromeClient owner;

    ProgressReloadTask(LuckAdWebChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
