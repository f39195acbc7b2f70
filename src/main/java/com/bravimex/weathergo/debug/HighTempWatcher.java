/*
 * Checks a day's high field as it is typed and reads that day's low through parseTemp. A high
 * outside [minTemp, maxTemp] is replaced by the nearer bound, and that rewrite runs onTextChanged
 * again with the new text.
 */
package com.bravimex.weathergo.debug;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Checks the high on every keystroke against the same day's low and against maxTemp and minTemp.
 */
class HighTempWatcher implements TextWatcher {
    final TipsDebugActivity activity;
    final EditText lowEdit;
    final EditText highEdit;

    HighTempWatcher(TipsDebugActivity activity, EditText lowEdit, EditText highEdit) {
        this.activity = activity;
        this.highEdit = highEdit;
        this.lowEdit = lowEdit;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
        String disValue = sequence.toString();
        // An empty field or a lone minus sign is not a number yet, so it is skipped rather than
        // parsed.
        if (TextUtils.isEmpty(disValue) || disValue.equals("-")) {
            return;
        }
        int current = Integer.valueOf(sequence.toString());
        String lowStr = lowEdit.getText().toString();
        // An empty low reads as 0, so typing -5 here while the low is empty warns that the high is
        // below the low.
        int low = activity.parseTemp(lowStr);
        // Clamps to minTemp too, so more digits after a "-" can't grow the text past what an int
        // holds.
        if (current < activity.minTemp) {
            // This runs before the low check. With a low of 10, typing -50 becomes -40 here, and
            // the repeated call then warns that -40 is below 10.
            highEdit.setText(String.valueOf(activity.minTemp));
            Toast.makeText(activity.context, "Input range:[" + activity.minTemp + ", " + activity.maxTemp + "]", Toast.LENGTH_SHORT).show();
        } else if (current < low) {
            Toast.makeText(activity.context, "The maximum value must be greater than or equal to the minimum value", Toast.LENGTH_SHORT).show();
        } else if (current > activity.maxTemp) {
            highEdit.setText(String.valueOf(activity.maxTemp));
            Toast.makeText(activity.context, "Input range:[" + activity.minTemp + ", " + activity.maxTemp + "]", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
