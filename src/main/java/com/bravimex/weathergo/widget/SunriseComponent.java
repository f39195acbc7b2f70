/*
 * Places a drawn arc above a row of two time labels and keeps both in step with three fields: the
 * zone id and the sunrise and sunset instants in epoch milliseconds. Every setter stores its field
 * and calls updateTimes, which reformats both labels and invalidates the arc. The setters can
 * therefore be called in any order, and each one redraws. The inner arc view reads the outer
 * fields through getDayProgress on every draw. It places the sun by comparing those instants with
 * the clock at draw time, so the sun moves only when something triggers a redraw.
 */
package com.bravimex.weathergo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The sun's path of one day: an arc from sunrise to sunset with the sun at the present time, and
 * the two times below it in the city's zone. A time of 0 is unknown and shows "--:--"; the sun is
 * drawn only while both times are known and the present lies between them.
 */
public class SunriseComponent extends LinearLayout {

    /**
     * Null or empty leaves the formatter on the device's default zone.
     */
    private String timeZone;
    /**
     * Epoch milliseconds. The initial 0 and any negative value both mean unknown.
     */
    private long sunriseTime;
    private long sunsetTime;

    private SunArcView arcView;
    private TextView sunriseView;
    private TextView sunsetView;

    public SunriseComponent(Context context) {
        super(context);
        init(context);
    }

    public SunriseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SunriseComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        arcView = new SunArcView(context);
        // A height of 0 with weight 1 gives the arc whatever height the times row leaves over.
        addView(arcView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout timesRow = new LinearLayout(context);
        timesRow.setOrientation(HORIZONTAL);
        // Equal weights split the row in half. START and END gravity push the sunrise time to the
        // left edge and the sunset time to the right, under the two ends of the arc.
        sunriseView = createTimeView(context, R.id.sunrise_time, Gravity.START);
        sunsetView = createTimeView(context, R.id.sunset_time, Gravity.END);
        timesRow.addView(sunriseView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timesRow.addView(sunsetView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // 16dp side padding matches the 16dp inset the arc view uses before adding the sun's
        // radius, so each label starts near its end of the arc.
        int padding = (int) (16 * density);
        timesRow.setPadding(padding, 0, padding, 0);
        addView(timesRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Fills both labels with the unknown placeholder before any setter runs, since both times
        // start at 0.
        updateTimes();
    }

    private TextView createTimeView(Context context, int id, int gravity) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setGravity(gravity);
        view.setTextColor(getResources().getColor(R.color.forecast_text_color));
        view.setTextSize(14);
        return view;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        updateTimes();
    }

    public void setSunriseTime(long sunriseTime) {
        this.sunriseTime = sunriseTime;
        updateTimes();
    }

    public void setSunsetTime(long sunsetTime) {
        this.sunsetTime = sunsetTime;
        updateTimes();
    }

    private void updateTimes() {
        // Each format string takes the formatted time, or "--:--", as its single argument.
        sunriseView.setText(getContext().getString(R.string.sunrise_time_format, formatTime(sunriseTime)));
        sunsetView.setText(getContext().getString(R.string.sunset_time_format, formatTime(sunsetTime)));
        // The arc reads the fields itself when it draws, so invalidating it is all the arc needs.
        arcView.invalidate();
    }

    private String formatTime(long millis) {
        if (millis <= 0) {
            return "--:--";
        }
        // A new formatter is built on every call with the current zone, so a later setTimeZone
        // also reformats times that were set before it.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown zone
            // id shows GMT times instead of failing.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(millis));
    }

    /**
     * Share of the day gone by, 0 at sunrise and 1 at sunset; -1 when unknown or outside the day.
     */
    float getDayProgress() {
        // Example: sunrise at 6:00, sunset at 18:00 and the clock at 9:00 gives 3 h / 12 h = 0.25.
        long now = System.currentTimeMillis();
        // A sunset that is not after sunrise also counts as unknown, which keeps the division
        // below from using a zero or negative span.
        if (sunriseTime <= 0 || sunsetTime <= sunriseTime || now < sunriseTime || now > sunsetTime) {
            return -1f;
        }
        return (float) (now - sunriseTime) / (sunsetTime - sunriseTime);
    }

    /**
     * A non-static inner class, so onDraw can call the outer getDayProgress. The paints and the
     * oval are created once and reused on every draw.
     */
    private class SunArcView extends View {
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        SunArcView(Context context) {
            super(context);
            // All sizes are dp scaled by density: a 1.5dp dashed arc with 4dp dashes and 4dp gaps,
            // a 1dp baseline, and a filled sun.
            float density = getResources().getDisplayMetrics().density;
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(1.5f * density);
            arcPaint.setColor(getResources().getColor(R.color.forecast_secondary_text_color));
            arcPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
            linePaint.setStrokeWidth(1f * density);
            linePaint.setColor(getResources().getColor(R.color.forecast_secondary_text_color));
            sunPaint.setStyle(Paint.Style.FILL);
            sunPaint.setColor(getResources().getColor(R.color.forecast_sun_color));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float density = getResources().getDisplayMetrics().density;
            // The sun's radius also insets the arc by that amount on both sides and at the top, so
            // the whole sun stays inside the view at every point of its path.
            float radius = 6 * density;
            float left = 16 * density + radius;
            float right = getWidth() - 16 * density - radius;
            float bottom = getHeight() - 2 * density;
            float top = radius + 2 * density;
            // When the view is too small to hold an arc, nothing is drawn, not even the baseline.
            if (right <= left || bottom <= top) {
                return;
            }
            // The oval's bottom is mirrored below the baseline, at bottom + (bottom - top), so the
            // oval is centred on the baseline. Its upper half, the sweep from 180 to 360 degrees,
            // then rises from the baseline up to top.
            oval.set(left, top, right, 2 * bottom - top);
            canvas.drawArc(oval, 180, 180, false, arcPaint);
            // The baseline extends one radius beyond each end of the arc, so it runs under the
            // whole sun at sunrise and at sunset.
            canvas.drawLine(left - radius, bottom, right + radius, bottom, linePaint);

            float progress = getDayProgress();
            if (progress >= 0) {
                // Progress 0 gives angle pi, the left end; 0.5 gives pi/2, the top; 1 gives 0, the
                // right end. Because the oval is centred on the baseline, cos moves x across the
                // half-width and sin lifts y by up to the arc's height. At progress 0.25, for
                // example, the sun sits sin(3pi/4) ≈ 0.71 of the way up.
                double angle = Math.PI * (1 - progress);
                float cx = (float) (oval.centerX() + oval.width() / 2 * Math.cos(angle));
                float cy = (float) (bottom - (bottom - top) * Math.sin(angle));
                canvas.drawCircle(cx, cy, radius, sunPaint);
            }
        }
    }
}
