/*
 * Handles the dialog's comment button: it closes the dialog, opens the app's store page, marks the
 * prompt as handled and notifies the callback.
 */
package com.bravimex.weathergo.market;

import android.view.View;

class CommentClickListener implements View.OnClickListener {
    CommentClickListener(MarketManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onClick(View v) {
        manager.dismissDialog();
        manager.openMarket();
        manager.setHasComment(true);
        manager.notifyCallback();
    }

    final MarketManager manager;
}
