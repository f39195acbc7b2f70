/*
 * Shows the temperature unit layout as a dialog. onCreateDialog builds the default dialog and
 * titles it with the temperature unit string; onCreateView supplies its content view.
 */
package com.bravimex.weathergo.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.weathergo.R;

public class SettingsTemperatureUnit extends DialogFragment{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so no parent layout params are applied to the layout's root
		// view.
		View view = inflater.inflate(R.layout.settings_temperature_unit_layout, null,false);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.temperature_unit);
		return dialog;
	}
	
	
}
