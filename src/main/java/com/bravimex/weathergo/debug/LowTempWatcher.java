/*
 * Checks a day's low field as it is typed and reads that day's high through parseTemp. A low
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
 * Checks the low on every keystroke against the same day's high and against minTemp and maxTemp.
 */
class LowTempWatcher implements TextWatcher {
    final TipsDebugActivity activity;
    final EditText lowEdit;
    final EditText highEdit;

    LowTempWatcher(TipsDebugActivity activity, EditText highEdit, EditText lowEdit) {
        this.activity = activity;
        this.lowEdit = lowEdit;
        this.highEdit = highEdit;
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
        String highStr = highEdit.getText().toString();
        // An empty high reads as 0, so typing 5 here while the high is empty warns that the low is
        // above the high.
        int high = activity.parseTemp(highStr);
        // Clamps to maxTemp too, so more digits can't grow the text past what an int holds.
        if (current > activity.maxTemp) {
            // This runs before the high check. With a high of 20, typing 50 becomes 40 here, and
            // the repeated call then warns that 40 is above 20.
            lowEdit.setText(String.valueOf(activity.maxTemp));
            Toast.makeText(activity.context, "Input range:[" + activity.minTemp + ", " + activity.maxTemp + "]", Toast.LENGTH_SHORT).show();
        } else if (current > high) {
            // Only warns: the text stays, and saveData later refuses that day.
            Toast.makeText(activity.context, "The minimum value must be less than or equal to the maximum value", Toast.LENGTH_SHORT).show();
        } else if (current < activity.minTemp) {
            lowEdit.setText(String.valueOf(activity.minTemp));
            Toast.makeText(activity.context, "Input range:[" + activity.minTemp + ", " + activity.maxTemp + "]", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
