/*
 * Treats cancelling the rating dialog like a button press: it closes the dialog, marks the prompt
 * as handled so it stops appearing, and notifies the callback.
 */
package com.bravimex.weathergo.market;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    CancelListener(MarketManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        manager.dismissDialog();
        manager.setHasComment(true);
        manager.notifyCallback();
    }

    final MarketManager manager;
}
