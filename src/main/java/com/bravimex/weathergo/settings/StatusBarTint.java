/*
 * Sets one activity's status bar colour from Lollipop on, and re-applies it whenever the enabled
 * flag or the colour changes, so the two setters can be called in either order.
 */
package com.bravimex.weathergo.settings;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of one activity. The colour is applied while the tint is enabled; from
 * Lollipop on the window draws the status bar itself, earlier releases are left as they are.
 */
public class StatusBarTint {
    private final Activity activity;
    private boolean enabled;
    /**
     * Starts at 0, which is fully transparent, until setTintColor is called.
     */
    private int tintColor;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        apply();
    }

    private void apply() {
        // While the tint is disabled, a new colour is only stored; disabling does not undo a
        // colour that was already set.
        if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar overrides the colour, and the window must draw system bar
        // backgrounds for setStatusBarColor to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(tintColor);
    }
}
