/*
 * Keeps the wind level field at or below maxWindLevel, so saveData can use the level as an index
 * into windSpeeds. onTextChanged records the new text, and afterTextChanged checks it.
 */
package com.bravimex.weathergo.debug;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

class WindMaxWatcher implements TextWatcher {
    final TipsDebugActivity activity;
    private CharSequence lastText;
    final EditText windEdit;
    private int selectionStart;
    private int selectionEnd;

    WindMaxWatcher(TipsDebugActivity activity, EditText windEdit) {
        this.activity = activity;
        this.windEdit = windEdit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Drop the last typed character when the level goes above the highest wind level
        if(editable != null && !TextUtils.isEmpty(editable.toString())
                && Integer.valueOf(lastText.toString()) > activity.maxWindLevel) {
            selectionStart = windEdit.getSelectionStart();
            selectionEnd = windEdit.getSelectionEnd();
            // For example, with a maxWindLevel of 12, typing 5 after 1 gives 15, and the 5 before
            // the cursor is removed, leaving 1.
            editable.delete(selectionStart - 1, selectionEnd);
            int temp = selectionStart - 1;
            // setText resets the cursor, so setSelection puts it back where the removed character
            // was. The rewrite runs this watcher again on the shorter text.
            windEdit.setText(editable);
            windEdit.setSelection(temp);
        }
    }
}
