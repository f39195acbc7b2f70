/*
 * Builds its two TextViews in code rather than from a layout: every constructor ends in init,
 * which stacks the title over the content, centres them horizontally, and reads the title once
 * from the XML attributes.
 */
package com.bravimex.weathergo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;

/**
 * One value of the forecast screen's bottom panel: a small title (the moreForecastTitle attribute)
 * above the value set with setContent.
 */
public class MoreForecastView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    public MoreForecastView(Context context) {
        super(context);
        init(context, null);
    }

    public MoreForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MoreForecastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Stays null when the view is built from code, and there is no setter, so the title then
        // remains empty.
        String title = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreForecastView);
            title = a.getString(R.styleable.MoreForecastView_moreForecastTitle);
            // A TypedArray is pooled and must be recycled once its values are read.
            a.recycle();
        }

        titleView = new TextView(context);
        // Fixed ids let the children be found with findViewById.
        titleView.setId(R.id.more_forecast_title);
        titleView.setTextColor(getResources().getColor(R.color.forecast_secondary_text_color));
        // Sizes passed to setTextSize(float) are in sp.
        titleView.setTextSize(13);
        titleView.setText(title);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setId(R.id.more_forecast_content);
        contentView.setTextColor(getResources().getColor(R.color.forecast_text_color));
        contentView.setTextSize(18);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the lower line changes; null shows as empty text.
     */
    public void setContent(String content) {
        contentView.setText(content);
    }
}
