/*
 * Handles the dialog's cancel button: it closes the dialog, starts a feedback email, marks the
 * prompt as handled and notifies the callback.
 */
package com.bravimex.weathergo.market;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    FeedbackClickListener(MarketManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.dismissDialog();
        manager.sendFeedbackEmail();
        manager.setHasComment(true);
        manager.notifyCallback();
    }

    final MarketManager manager;    
}
