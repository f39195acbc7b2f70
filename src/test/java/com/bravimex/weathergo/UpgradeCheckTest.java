/*
 * Opens DetailActivityMain and passes only if the activity logged the exact answer for no new
 * version and no dialog was shown.
 */
package com.bravimex.weathergo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The main screen's background upgrade check, through the upgrade stand-in (no new version). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Test
    public void backgroundCheckRunsAndShowsNothing() {
        Robolectric.buildActivity(DetailActivityMain.class).setup();
        // Idles the main looper so that the check's callbacks posted to the main thread have run
        // before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean answered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DetailActivityMain")) {
            // |= keeps the flag true once any entry matches. The comparison is exact, so any
            // change to the logged text fails the test.
            answered |= item.msg.equals("onSuccess: b = false; l = 0; ret = false");
        }
        assertTrue(answered);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
