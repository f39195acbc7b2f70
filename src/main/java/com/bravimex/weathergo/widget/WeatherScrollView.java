/*
 * Adds two things to ScrollView: a single replaceable listener that receives every change of
 * scroll offset, and a timed smooth scroll driven by an ObjectAnimator on the scrollX and scrollY
 * properties. Each animator frame sets the scroll position, which passes through onScrollChanged.
 * Animated scrolls are therefore reported to the listener just like touch scrolls.
 */
package com.bravimex.weathergo.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.bravimex.weathergo.ui.listener.OnScrollChangedListener;

/**
 * ScrollView that reports its scrolls to one listener and can scroll smoothly over a given time.
 */
public class WeatherScrollView extends ScrollView {
    private OnScrollChangedListener scrollListener;
    /**
     * Kept so the next smoothScrollTo can cancel it. It is not cleared when the animation ends.
     */
    private ObjectAnimator scrollAnimator;

    public WeatherScrollView(Context context) {
        super(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener stops the reports.
     */
    public void setScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Scrolls to (x, y) over duration ms. A scroll still running is cancelled first, so the last
     * call wins.
     */
    public void smoothScrollTo(int x, int y, int duration) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Both values start from the current offsets, so a scroll that was cancelled mid-way
        // continues from wherever it stopped. The property names resolve to setScrollX and
        // setScrollY by reflection.
        scrollAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
                PropertyValuesHolder.ofInt("scrollY", getScrollY(), y));
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the change first. The listener then receives the view itself
        // along with the new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
