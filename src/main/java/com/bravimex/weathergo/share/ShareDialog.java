/*
 * Sends a weather summary to another app through the system share sheet, with the app name as the
 * subject; the text can be replaced between calls to show.
 */
package com.bravimex.weathergo.share;

import android.app.Activity;
import android.content.Intent;

import com.bravimex.weathergo.R;

/**
 * Shares the weather text: show() hands it to the system's share chooser as plain text.
 */
public class ShareDialog {
    private final Activity activity;
    private String shareInfo;

    public ShareDialog(Activity activity, String shareInfo) {
        this.activity = activity;
        this.shareInfo = shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, shareInfo);
        // Wrapping the intent in createChooser makes the system ask every time instead of using a
        // remembered default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_chooser_title)));
    }
}
