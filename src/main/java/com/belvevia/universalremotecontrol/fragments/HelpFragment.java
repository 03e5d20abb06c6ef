/*
 * Builds the help dialog with the app version and version code, the manufacturers found among
 * MainActivity.mainPages, a show-at-start checkbox and an OK button that dismisses it. Each click
 * on the checkbox writes its state straight to Config.
 */
package com.belvevia.universalremotecontrol.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.Config;
import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.data.Page;

import java.util.HashSet;
import java.util.Set;

public class HelpFragment extends DialogFragment {
	
	private Set<String> uniqueManufacturers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container);
		
		// Uses a set so that several pages of one company list it only once. HashSet order is not
		// fixed, and toString prints it in brackets, e.g. [Samsung, Onkyo].
		uniqueManufacturers = new HashSet<String>();
		for (int p = 0; p < MainActivity.mainPages.size(); p++) {
			Page page = MainActivity.mainPages.get(p);
			uniqueManufacturers.add(page.getCompany().getText());
		}
		
		// версия
		TextView version = (TextView) view.findViewById(R.id.version);
		version.setText(MainActivity.version + " (" + MainActivity.versionCode + ")");

		// список производителей
		TextView manufacturers = (TextView) view.findViewById(R.id.manufacturers);
		manufacturers.setText(uniqueManufacturers.toString());
		
		// показывать помощь при запуске
		boolean showHelpOnStart = Config.getInstance(this.getDialog().getContext()).getShowHelpOnStart();

		CheckBox chkShowHelpOnStart = (CheckBox) view.findViewById(R.id.checkBox1);
		chkShowHelpOnStart.setChecked(showHelpOnStart);
		chkShowHelpOnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finds the checkbox by the clicked view's id; since v is that checkbox, its new
				// state is saved immediately.
				CheckBox chkShowHelpOnStart = (CheckBox) getDialog().findViewById(v.getId());
				Config.getInstance(v.getContext()).setShowHelpOnStart(chkShowHelpOnStart.isChecked());
			}
		});

		// кнопка ok
		Button btnOk = (Button) view.findViewById(R.id.buttonHelpOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		getDialog().setTitle(view.getResources().getText(R.string.title_dialog_help));
		return view;
	}
}
