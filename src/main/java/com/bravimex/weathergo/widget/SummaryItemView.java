/*
 * Builds a centred vertical pair of text views in code, with no layout resource: the value on top
 * in 16sp white, and the title below in 12sp semi-transparent white. The title can come from XML
 * through the two-argument constructor or be set later with setTitle. setValue swaps null or empty
 * input for the same placeholder the value starts with.
 */
package com.bravimex.weathergo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cell of the life-index and detail blocks: a value over its title. The title can be given in
 * XML with android:title.
 */
public class SummaryItemView extends LinearLayout {
    private TextView valueView;
    private TextView titleView;

    /**
     * Passes null attributes, so no XML title is read and the title starts empty.
     */
    public SummaryItemView(Context context) {
        this(context, null);
    }

    public SummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // The value starts with the same placeholder that setValue uses for empty input, so a cell
        // that is never filled still shows "--".
        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setTextColor(0xFFFFFFFF);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText("--");
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(0xB3FFFFFF);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // attrs is null only when the one-argument constructor is used. The one-entry attribute
        // array makes index 0 android:title. getText returns null when the attribute is absent,
        // which leaves the title empty. recycle must follow because TypedArray instances are
        // pooled.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.title});
            titleView.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /**
     * An empty or null value shows "--".
     */
    public void setValue(CharSequence value) {
        // Only null and zero length count as empty, so a value made of spaces is shown as given.
        // getValue then returns "--" rather than the null or empty value that was passed in.
        valueView.setText(value == null || value.length() == 0 ? "--" : value);
    }

    public CharSequence getValue() {
        return valueView.getText();
    }
}
