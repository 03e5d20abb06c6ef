package com.belvevia.universalremotecontrol;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The click and vibrate settings, kept in the default SharedPreferences where Config reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
