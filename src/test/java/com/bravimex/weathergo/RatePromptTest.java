/*
 * Checks when Back on the main screen shows the rate dialog instead of finishing, driven by
 * counters in default shared preferences. startMain builds the main screen, lets its start-up
 * tasks run and clears the activities it started, so later intents come only from the dialog.
 * pressInRateDialog stores a count that makes this Back the 20th use, presses one dialog button,
 * and returns the intent that button started.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Back on the main screen: the rate prompt of MarketManager. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private DetailActivityMain startMain() {
        DetailActivityMain main = Robolectric.buildActivity(DetailActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops start-up intents, so getNextStartedActivity later returns only what a dialog
        // button started.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Presses Back on the 20th use and the given dialog button; returns what the button started. */
    private Intent pressInRateDialog(int buttonId) {
        // 19 stored uses, so the Back in this call counts as the 20th, and the dialog shows.
        prefs.edit().putInt("market_check_count", 19).commit();
        DetailActivityMain main = startMain();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up, Back leaves the screen open until a button is pressed.
        assertFalse(main.isFinishing());

        dialog.findViewById(buttonId).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
        // Either button sets market_has_comment; the second screen in
        // commentOpensMarketAndPromptShowsOnce shows no dialog after it.
        assertTrue(prefs.getBoolean("market_has_comment", false));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void backBeforeTwentiethUseFinishes() {
        DetailActivityMain main = startMain();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // Each Back adds one to the stored count, here from 0 to 1.
        assertEquals(1, prefs.getInt("market_check_count", 0));
    }

    @Test
    public void commentOpensMarketAndPromptShowsOnce() {
        Intent market = pressInRateDialog(R.id.market_comment_btn);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // Clears the last dialog, so the null check below sees only dialogs from the second
        // screen.
        ShadowDialog.reset();
        DetailActivityMain again = startMain();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackSendsMail() {
        // The cancel button starts a mail intent rather than the market.
        Intent mail = pressInRateDialog(R.id.market_cancel_btn);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
