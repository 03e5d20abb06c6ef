/*
 * Edits the connection settings of one user page (name, ip, port, login, password) in a fragment
 * that sits in the layout instead of showing as a dialog. The arguments carry an index into
 * MainActivity.userPages; onCreateView fills the fields from that page, and the save action writes
 * them back. Saving then stores all user pages, rewrites every stored macro step tied to the page,
 * and pops the back stack. It also refreshes the page adapter and the drawer. The find-device
 * button opens SearchDeviceFragment, and setSelectedIp lets outside code put an address into the
 * ip field.
 */
package com.belvevia.universalremotecontrol.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belvevia.universalremotecontrol.AdapterXML;
import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.NavDrawerInit;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.data.MacroButton;
import com.belvevia.universalremotecontrol.data.MacroCode;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.helpers.InputFilterHelper;
import com.belvevia.universalremotecontrol.managers.ShowcaseManager;

import java.util.ArrayList;

public class DeviceSetupFragment extends DialogFragment {

	private static final String SELECTED_PAGE_KEY = "selectedPage";
	private static final String IS_NEW_PAGE_KEY = "isNewPage";

	private Page page;
	private EditText name;
	private EditText ip;
	private EditText port;
	private EditText login;
	private EditText password;

	/**
	 * Keeps the page index and new-page flag in the arguments Bundle, which the system restores
	 * when it recreates the fragment.
	 */
	public static DeviceSetupFragment newInstance(int selectedPage, boolean isNewPage) {
		DeviceSetupFragment fragment = new DeviceSetupFragment();

		Bundle args = new Bundle();
		args.putInt(SELECTED_PAGE_KEY, selectedPage);
		args.putBoolean(IS_NEW_PAGE_KEY, isNewPage);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retains the instance across configuration changes so the page and field references
		// persist. setShowsDialog(false) makes the DialogFragment inflate into its container like
		// an ordinary fragment, and the user cannot cancel it.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		setShowsDialog(false);
		setCancelable(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops the items already in the menu so that only this fragment's save item is shown.
		menu.clear();
		inflater.inflate(R.menu.device_setup_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setup, container, false);

		// Hides the drawer icon while editing; saveDialog turns it back on.
		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);

		int selectedPage = getArguments().getInt(SELECTED_PAGE_KEY);
		// Holds the list entry itself, so the setters in saveDialog change the object that
		// writeXml later saves.
		page = MainActivity.userPages.get(selectedPage);

		name = (EditText) view.findViewById(R.id.pageName);
		name.setText(page.getName());

		ip = (EditText) view.findViewById(R.id.pageIp);
		ip.setText(page.getIp());

		port = (EditText) view.findViewById(R.id.pagePort);
		port.setText(page.getPort());

		login = (EditText) view.findViewById(R.id.pageLogin);
		login.setText(page.getLogin());

		password = (EditText) view.findViewById(R.id.pagePassword);
		password.setText(page.getPassword());

		final LinearLayout layout_port = (LinearLayout) view.findViewById(R.id.layout_port);
		final LinearLayout layout_login = (LinearLayout) view.findViewById(R.id.layout_login);
		final LinearLayout layout_password = (LinearLayout) view.findViewById(R.id.layout_password);

		CheckBox checkbox = (CheckBox) view.findViewById(R.id.advanced_settings_checkbox);
		checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Uses INVISIBLE rather than GONE, so the advanced rows keep their space
						// in the layout while hidden.
						if (buttonView.isChecked()) {
							layout_port.setVisibility(View.VISIBLE);
							layout_login.setVisibility(View.VISIBLE);
							layout_password.setVisibility(View.VISIBLE);
						} else {
							layout_port.setVisibility(View.INVISIBLE);
							layout_login.setVisibility(View.INVISIBLE);
							layout_password.setVisibility(View.INVISIBLE);
						}
					}
				});

		ImageButton findDeviceButton = (ImageButton) view.findViewById(R.id.find_device_button);
		findDeviceButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						FragmentManager fm = getActivity().getSupportFragmentManager();

						SearchDeviceFragment fragment = new SearchDeviceFragment();
						FragmentTransaction ft = fm.beginTransaction();

						// Finds an existing search screen by its simple-class-name tag and shows
						// it instead of stacking a second one; only a newly added one goes on the
						// back stack.
						Fragment existingFragment = fm.findFragmentByTag(fragment.getClass().getSimpleName());
						if (existingFragment == null) {
							ft.add(R.id.frame_container, fragment, fragment.getClass().getSimpleName());
							ft.addToBackStack(fragment.getClass().getSimpleName());
							ft.commit();
						} else {
							ft.show(existingFragment);
							ft.commit();
						}

						// Runs the commit at once, so the search fragment exists before the click
						// handler returns.
						fm.executePendingTransactions();
					}
				});

		// Limits what can be typed in the ip and port fields to what InputFilterHelper's filters
		// accept.
		InputFilter[] filtersIp = new InputFilter[1];
		filtersIp[0] = InputFilterHelper.filterIpAddress();
		ip.setFilters(filtersIp);

		InputFilter[] filtersPort = new InputFilter[1];
		filtersPort[0] = InputFilterHelper.filterPort();
		port.setFilters(filtersPort);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
			// Consumes the home action without doing anything, so it does not navigate away from
			// the unsaved form.
			case android.R.id.home:
				return true;

			case R.id.ic_action_save:
				saveDialog();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard on pause. This needs a focused view to supply the window token,
		// which is why the null check comes first.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.setTitle(R.string.title_fragment_device_setup);
		// Shows the page name as stored, so edits in the name field appear in the subtitle only
		// after saving.
		activity.getSupportActionBar().setSubtitle(page.getName());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Asks ShowcaseManager for the device-setup tutorial each time the fragment starts.
		ShowcaseManager showcaseManager = new ShowcaseManager(this);
		showcaseManager.showcaseSetupDevice();
	}

	public void setSelectedIp(String selectedIp) {
		// Looks the field up again from the current view, so this works only while the fragment
		// has a view; otherwise getView() returns null.
		ip = (EditText) getView().findViewById(R.id.pageIp);
		ip.setText(selectedIp);
	}

	private void saveDialog() {
		// Macro steps are matched by the name the page had before this save; a new page has no
		// steps of its own yet, so it is matched by the name just entered.
		String oldName = getArguments().getBoolean(IS_NEW_PAGE_KEY) ? name.getText().toString() : page.getName();
		// Because page is the shared list entry, writeXml below saves these values together with
		// every other user page.
		page.setName(name.getText().toString());
		page.setIp(ip.getText().toString());
		page.setPort(port.getText().toString());
		page.setLogin(login.getText().toString());
		page.setPassword(password.getText().toString());

		AdapterXML xmlAdapter = new AdapterXML();
		xmlAdapter.writeXml(getActivity(), MainActivity.userPages);

		// перебиваем значения в макросах
		ArrayList<MacroButton> macroButtons = xmlAdapter.getMacro(getActivity());

		for (int p = 0; p < macroButtons.size(); p++) {
			MacroButton macroButton = macroButtons.get(p);
			ArrayList<MacroCode> macroCodes = macroButton.getMacroCodes();

			for (int j = 0; j < macroCodes.size(); j++) {
				MacroCode macroCode = macroCodes.get(j);

				// Matching ignores case. Every macro step tied to this page name gets the new
				// name, ip, port, login and password.
				if (oldName.equalsIgnoreCase(macroCode.getPage())) {
					// For a page renamed from "TV" to "Den TV", a step recorded under "tv" now
					// reads "Den TV" and takes the new connection fields.
					macroCode.setPage(page.getName());
					macroCode.setIp(ip.getText().toString());
					macroCode.setPort(port.getText().toString());
					macroCode.setLogin(login.getText().toString());
					macroCode.setPassword(password.getText().toString());
				}
			}
		}

		// Writes all macro buttons back, whether or not any step changed.
		xmlAdapter.writeMacro(getActivity(), macroButtons);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		// Leaves the setup screen first; the drawer icon, page adapter and drawer items are
		// refreshed afterwards so the main screen shows the new name.
		fm.popBackStack();

		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MainActivity.pageAdapter.notifyDataSetChanged();
		NavDrawerInit.reloadDrawerItems();

		boolean isNewPage = getArguments().getBoolean(IS_NEW_PAGE_KEY);
		// Runs the second-page tutorial only when a just-created page brings the count to two or
		// more.
		if ((MainActivity.userPages.size() >= 2) && isNewPage) {
			ShowcaseManager showcaseManager = new ShowcaseManager(getActivity());
			showcaseManager.showcaseSecondPage();
		}
	}
}
