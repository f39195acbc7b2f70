/*
 * Empty support-library fragment with no views or behaviour of its own.
 */
package com.bravimex.weathergo.ui.fragment;

import android.support.v4.app.Fragment;

public class WeatherFragment extends Fragment {
}
