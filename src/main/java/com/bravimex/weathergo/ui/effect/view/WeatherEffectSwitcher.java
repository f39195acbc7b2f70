/*
 * Runs on the view's handler once WeatherEffectView.postSwitch posts it with a delay. When a
 * switch is flagged, it resets the old effect, installs the pending one and wakes the draw thread
 * parked on the holder. It then starts a draw thread if none is alive.
 */
package com.bravimex.weathergo.ui.effect.view;

import com.bravimex.weathergo.core.service.log.Logger;

class WeatherEffectSwitcher implements Runnable {
    final WeatherEffectView view;

    WeatherEffectSwitcher(WeatherEffectView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.switching) {
            // notifyAll needs the holder monitor, the same one the draw thread waits on in run.
            synchronized (view.holder) {
                if (view.currentEffect != null) {
                    view.currentEffect.reset();
                }
                view.currentEffect = view.pendingEffect;
                if (view.currentEffect != null) {
                    Logger.debug("WeatherEffectView", "switch new weather effect : " + view.currentEffect.getType());
                }
                try{
                    view.holder.notifyAll();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if (view.drawThread == null || !view.drawThread.isAlive()) {
            view.drawThread = new Thread(view);
            view.drawThread.start();
        }
    }
}
