/*
 * Builds the about dialog from a layout, fills one text line from MainActivity's static name and
 * version fields, and closes the dialog from its OK button.
 */
package com.belvevia.universalremotecontrol.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;

/**
 * About dialog showing the app's name and version.
 */
public class AboutFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container);

		TextView version = (TextView) view.findViewById(R.id.version);
		// The line reads as the version text followed by the version code in parentheses.
		version.setText(MainActivity.version + " (" + MainActivity.versionCode + ")");

		Button btnOk = (Button) view.findViewById(R.id.buttonAboutOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		// The title is set on the dialog itself, not in the layout.
		getDialog().setTitle(MainActivity.applicationName);
		return view;
	}
}
