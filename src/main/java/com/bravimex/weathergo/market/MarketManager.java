/*
 * Decides when to ask the user to rate the app and shows the prompt dialog.
 * showCommentPromptIfNeeded counts calls in the default SharedPreferences. From the twentieth
 * unrated call on, it shows a dialog over a dimmed activity window, but only while the network is
 * available. Three listener classes route the dialog's buttons and its cancel back to openMarket,
 * sendFeedbackEmail, dismissDialog, setHasComment and notifyCallback. The callback runs right away
 * when no dialog is shown, and otherwise from whichever listener handles the dialog.
 */
package com.bravimex.weathergo.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.core.service.log.Logger;
import com.bravimex.weathergo.settings.CommonUtils;

public class MarketManager {

    public interface Callback {
        void onComplete();
    }

    public MarketManager(Activity activity, Callback callback) {
        this.activity = activity;
        // The application context serves preferences, intents and layout inflation; the activity
        // itself is still needed for the dialog and for dimming its window.
        context = activity.getApplicationContext();
        this.callback = callback;
        handler = new Handler();
    }

    /**
     * Returns true only when the dialog was shown, leaving the callback to the dialog's listeners;
     * every other path notifies the callback before returning false. shouldShowComment runs first,
     * so the counter advances even when the network is down.
     */
    public boolean showCommentPromptIfNeeded() {
        if(shouldShowComment()) {
            if(CommonUtils.isNetworkAvailable(context) && showCommentDialog()) {
                return true;
            }
        }  

        notifyCallback();

        return false;
    }
       
    final void openMarket() {
        Intent commentIntent = buildMarketIntent();

        try {
            context.startActivity(commentIntent);
        } catch (Exception e) {
            Logger.error("MarketManger", e.toString());
        }
    }

    private Intent buildMarketIntent() {
        final String marketUrl = "market://details?id="
                + context.getPackageName();
        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context rather than from an activity.
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goMarket.setData(Uri.parse(marketUrl));
        return goMarket;
    }
    
    private boolean showCommentDialog() {
        dimWindow();

        // Each call creates a new Dialog and overwrites marketDialog, so dismissDialog acts on the
        // latest one.
        marketDialog = new Dialog(activity, R.style.TANCStyle);

        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.market_dialog, null);
        dialogView.findViewById(R.id.market_cancel_btn).setOnClickListener(
                new FeedbackClickListener(this));
        dialogView.findViewById(R.id.market_comment_btn).setOnClickListener(
                new CommentClickListener(this));

        marketDialog.setContentView(dialogView);
        // Touches outside the dialog don't close it, but the back key still cancels it and reaches
        // CancelListener.
        marketDialog.setCanceledOnTouchOutside(false);
        marketDialog.setOnCancelListener(new CancelListener(this));

        try {
            marketDialog.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
            return false;
        }
    }

    final void sendFeedbackEmail() {
        try {
            String versionName = CommonUtils.getAppVersion(context);          
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:" + "feedback@mail.example"));
            data.putExtra(Intent.EXTRA_SUBJECT, "ApeWeather");
            data.putExtra(Intent.EXTRA_TEXT, "From apeweather " + versionName + " ");
            // Needed for the same reason as in buildMarketIntent, since the start goes through the
            // application context.
            data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(data);
        } catch (Exception e) {
            e.printStackTrace();        
        }
    }

    private void dimWindow() {
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // An alpha of 0.5 makes the whole activity window half transparent while the dialog is up.
        params.alpha = 0.5f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Closes the dialog, if still shown, and undoes dimWindow.
     */
    final void dismissDialog() {
        // Requires showCommentDialog to have run first, since marketDialog is null until then.
        marketDialog.dismiss();
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
    }
    
    private boolean shouldShowComment() {
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean hasComment = shared.getBoolean("market_has_comment", false);
        int checkCount = shared.getInt("market_check_count", 0);
        Logger.debug("MarketManger", "[isNeedComment], hasComment:" + hasComment
                + ", checkCount:" + checkCount);

        boolean needComment = false;
        if (!hasComment) {
            // Trace: with a stored count of 18, this call stores 19 and returns false. With 19,
            // the count reaches 20, the call returns true and stores nothing, so the count stays
            // at 19 and every later call returns true until market_has_comment is set.
            if (++checkCount < 20) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("market_check_count", checkCount);
                // commit writes synchronously, so the new count is saved before the method
                // returns.
                editor.commit();
            } else {
                needComment = true;
            }
        }

        return needComment;
    }

    /**
     * Passing true stops shouldShowComment from ever returning true again; all three listeners
     * pass true.
     */
    final void setHasComment(boolean need) {
        Logger.debug("MarketManger", "[setHasComment], need:" + need);
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("market_has_comment", need);
        editor.commit();
    }

    /**
     * Returns whether a callback was present; with a null callback the prompt flow simply ends.
     */
    final boolean notifyCallback() {
        boolean ret = false;
        if (callback != null) {
            callback.onComplete();
            ret = true;
        }

        return ret;
    }

    private Activity activity;
    private Dialog marketDialog;
    private Context context;
    private Handler handler;
    private Callback callback;
}
