/*
 * Renders a temperature reading as three text views from an inflated layout: a separate minus
 * sign, the digits, and a dot-style view whose visibility is fixed at construction. Constructors
 * read sizes, margins, colour, initial text and dot visibility from XML attributes into fields,
 * then initView inflates the child views and pushes those fields through the public setters. Text
 * passed to setTempText or setTempValue is split so that a leading "-" turns on the minus view and
 * a trailing "°" is dropped. Empty, "null" or placeholder input shows "--" in a different typeface
 * instead.
 */
package com.bravimex.weathergo.realtime.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;
import com.bravimex.weathergo.application.WeatherApplication;
import com.bravimex.weathergo.core.service.log.Logger;

public class TemperatureLayout extends RelativeLayout {
    private String tempValue;
    /**
     * Sizes and margins hold pixel values from getDimensionPixelSize, and 0 acts as "not set":
     * every setter that applies them skips 0, so the layout XML value stays in effect.
     */
    private int tempMinusSize;
    private int tempSize;
    private int tempIdotSize;
    private View layoutView;
    private TextView tempMinusView;
    private TextView tempView;
    private TextView tempIdotView;
    private int tempColor;
    private int tempMarginTop;
    private int idotMarginTop;
    private int tempMarginStart;
    /**
     * Read only once, in initView; changing it later has no effect on the dot view.
     */
    private boolean idotVisible;
    
    private Context context;
    
    /**
     * Attributes missing from XML default to 0 for sizes and margins, true for idotVisible and the
     * default text colour for tempColor; tempValue stays null, so the first render shows "--".
     */
    public TemperatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // indices into R.styleable.TemperatureLayout
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        tempValue = a.getString(R.styleable.TemperatureLayout_tempText);
        tempMinusSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMinusSize, 0);
        tempSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempSize, 0);
        tempIdotSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempIdotSize, 0);
        tempMarginTop = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMarginTop, 0);
        idotMarginTop = a.getDimensionPixelSize(R.styleable.TemperatureLayout_idotMarginTop, 0);
        
        tempColor = a.getColor(R.styleable.TemperatureLayout_tempColor, 
                ContextCompat.getColor(this.context, R.color.weather_current_default_text_color));
        
        tempMarginStart = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMarginStart, 0);
        idotVisible = a.getBoolean(R.styleable.TemperatureLayout_idotVisible, true);
        // The TypedArray must be recycled after the last read; every attribute is copied into a
        // field before this.
        a.recycle();
        
        initView();
    }
    
    /**
     * defStyleAttr goes only to the superclass; the attribute read below ignores it and reads the
     * same values as the two-argument constructor.
     */
    public TemperatureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        
        // indices into R.styleable.TemperatureLayout
        TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.TemperatureLayout);
        tempValue = a.getString(R.styleable.TemperatureLayout_tempText);
        tempMinusSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMinusSize, 0);
        tempSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempSize, 0);
        tempIdotSize = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempIdotSize, 0);
        tempMarginTop = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMarginTop, 0);
        idotMarginTop = a.getDimensionPixelSize(R.styleable.TemperatureLayout_idotMarginTop, 0);
        
        tempColor = a.getColor(R.styleable.TemperatureLayout_tempColor, 
                ContextCompat.getColor(this.context, R.color.weather_current_default_text_color));
        
        tempMarginStart = a.getDimensionPixelSize(R.styleable.TemperatureLayout_tempMarginStart, 0);
        idotVisible = a.getBoolean(R.styleable.TemperatureLayout_idotVisible, true);
        a.recycle();
        
        initView();
    }
    
    /**
     * Without attributes the colour is the default text colour and every other field keeps its
     * Java default: sizes and margins are 0, tempValue is null and idotVisible is false. So the
     * dot is hidden and the value shows "--".
     */
    public TemperatureLayout(Context context) {
        super(context);
        this.context = context;
        tempColor = ContextCompat.getColor(this.context, R.color.weather_current_default_text_color);
        
        initView();
    }
    
    /**
     * Must run after the fields are filled, because it applies them; the child view fields stay
     * null until it runs, and setTempColor and setTempText rely on them being set.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children direct content of the layout, and the
        // returned root is this view.
        layoutView = mInflater.inflate(R.layout.layout_temperature, this, true);
        tempMinusView = (TextView)layoutView.findViewById(R.id.tv_weather_temp_minus);
        tempView = (TextView)layoutView.findViewById(R.id.tv_weather_temp);
        tempIdotView = (TextView)layoutView.findViewById(R.id.tv_weather_temp_idot);
        if (idotVisible) {
            tempIdotView.setVisibility(VISIBLE);
        } else {
            tempIdotView.setVisibility(GONE);
        }
        
        setTempMinusSize(tempMinusSize);
        setTempSize(tempSize);
        setTempIdotSize(tempIdotSize);
        setTempColor(tempColor);
        // Top margins are applied before setTempText so that the start margin set inside
        // setTempText is the last change made to tempView's parameters.
        setTempMaginTop(tempMarginTop);
        setIdotMaginTop(idotMarginTop);
        
        setTempText(tempValue, tempMarginStart);
    }

    /**
     * Uses the same placeholder checks as setTempText, so it changes nothing for "--", "°", "-°",
     * empty or "null" text; when called from setTempText these checks always pass.
     */
    public void setTempMarginStart(String text, int marginStart) {
        if (tempView != null && !isInvalidText(text)
                && !text.startsWith("--")
                && !text.startsWith("°")
                && !text.startsWith("-°")) {
            LayoutParams params = (LayoutParams)tempView.getLayoutParams();
            // A negative value gets no start margin, since the visible minus view already sits in
            // front of the digits; example: "-3" gives start margin 0, while "3" with marginStart
            // 12 gives 12.
            if (text.startsWith("-")) {
                params.setMarginStart(0);
            } else {
                params.setMarginStart(marginStart);
            }
        }
    }
    
    /**
     * A value of 0 is skipped, so these setters cannot reset a top margin to zero; the minus sign
     * gets the same top margin as the digits so the two stay aligned.
     */
    public void setTempMaginTop(int magin) {
        if (tempMinusView != null && tempView != null && magin != 0) {
            LayoutParams params = (LayoutParams)tempView.getLayoutParams();
            LayoutParams paramMinus = (LayoutParams)tempMinusView.getLayoutParams();
            params.setMargins(0, magin, 0, 0);
            paramMinus.setMargins(0, magin, 0, 0);
        }
    }
    
    public void setIdotMaginTop(int magin) {
        if (tempIdotView != null && magin != 0) {
            LayoutParams paramIdot = (LayoutParams)tempIdotView.getLayoutParams();
            paramIdot.setMargins(0, magin, 0, 0);
        }
    }
    
    /**
     * No null checks: callable only after initView has found the three child views.
     */
    public void setTempColor(int color) {
        tempMinusView.setTextColor(color);
        tempView.setTextColor(color);
        tempIdotView.setTextColor(color);
    }

    public void setTempValue(String value) {
        setTempText(value, tempMarginStart);
    }
    
    /**
     * Example "-5°": start margin becomes 0, the trailing "°" is removed giving "-5", the minus
     * view is shown and the digits view gets "5". Example "12°": marginStart is applied and "12"
     * is shown with no minus. Example "-°" or "null": the minus is hidden and "--" is shown.
     */
    public void setTempText(String text, int marginStart) {
        if (isInvalidText(text) 
                || text.startsWith("--") 
                || text.startsWith("°") 
                || text.startsWith("-°")) {
            tempMinusView.setVisibility(GONE);
            tempView.setText("--");
            setDefaultTempTypeface(tempView);
        } else {
            setTempMarginStart(text, marginStart);
            // Only one trailing degree sign is removed; the degree mark itself is not drawn by the
            // digits view.
            if (text.endsWith("°")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text.startsWith("-")) {
                tempMinusView.setVisibility(VISIBLE);
                text = text.substring(1);
            } else {
                tempMinusView.setVisibility(GONE);
            }
            tempView.setText(text);
            setTempTypeface(tempView);
        }
    }

    /**
     * Loads the font straight from a system font path; if the file cannot be loaded the exception
     * is logged and the previous typeface stays.
     */
    private void setTempTypeface(TextView tempView) {
        try {
            String fileAndroidClock = "/system/fonts/AndroidClock.ttf";
            Typeface typeface = Typeface.createFromFile(fileAndroidClock);
            tempView.setTypeface(typeface);
            // Fake bold is applied on the paint, on top of whatever weight the loaded font has.
            tempView.getPaint().setFakeBoldText(true);
        } catch (Exception e) {
            Logger.d("TemperatureLayout", "setTempTypeface : "
                    + e.toString());
        }
    }
    
    /**
     * Prefers the application-wide typeface and falls back to a system font file only when no
     * application instance is available.
     */
    private void setDefaultTempTypeface(TextView tempView) {
        try {
            WeatherApplication app = WeatherApplication.getInstance();
            if (app != null) {
                tempView.setTypeface(app.getTypeface());
            } else {
                String fileRobotoLight = "/system/fonts/Roboto-Light.ttf";
                Typeface typeface = Typeface.createFromFile(fileRobotoLight);
                tempView.setTypeface(typeface);
            }
        } catch (Exception e) {
            Logger.d("TemperatureLayout", "setDefaultTempTypeface : "
                    + e.toString());
        }
    }
    
    /**
     * The literal string "null" is treated as empty, so a value built by concatenating a null
     * reference still shows "--".
     */
    private boolean isInvalidText(String tempText) {
        return TextUtils.isEmpty(tempText) || "null".equals(tempText);
    }
    
    /**
     * The size is in pixels (COMPLEX_UNIT_PX) because it came from getDimensionPixelSize; sizes of
     * 0 or below leave the current text size unchanged.
     */
    public void setTempMinusSize(int size) {
        if (tempMinusView != null && (size > 0)) {
            tempMinusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    
    public void setTempSize(int size) {
        if (tempView != null && (size > 0)) {
            tempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    
    public void setTempIdotSize(int size) {
        if (tempIdotView != null && (size > 0)) {
            tempIdotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
