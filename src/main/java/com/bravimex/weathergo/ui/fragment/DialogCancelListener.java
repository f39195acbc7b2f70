/*
 * Dialog cancel listener that cancels the fragment's pending weather request, if there is one,
 * when the dialog is cancelled.
 */
package com.bravimex.weathergo.ui.fragment;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SearchCityFragment fragment;

    DialogCancelListener(SearchCityFragment f) {
        fragment = f;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (fragment.weatherFuture != null) {
            fragment.weatherFuture.cancel();
            // Clearing the field means a second cancel finds nothing and skips the request it
            // already cancelled.
            fragment.weatherFuture = null;
        }
    }
}
