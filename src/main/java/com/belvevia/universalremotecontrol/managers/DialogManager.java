/*
 * Builds the three device dialogs and applies the user's choice to the page lists held statically
 * in MainActivity. Adding appends a page to userPages, and removing rebuilds userPages from the
 * checked items. Both write the list to XML through AdapterXML and then refresh the page adapter
 * and the navigation drawer. Adding and setting up a device both end in showSetupDeviceFragment,
 * which opens the setup screen for an index into userPages.
 */
package com.belvevia.universalremotecontrol.managers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;

import com.belvevia.universalremotecontrol.AdapterXML;
import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.NavDrawerInit;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.fragments.DeviceSetupFragment;

import java.util.ArrayList;

public class DialogManager {
	private final ActionBarActivity activity;

	public DialogManager(ActionBarActivity activity) {
		this.activity = activity;
	}

	public void addDevice() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		// Labels come from mainPages, but the chosen position is later used to index the list
		// returned by MainActivity.inp.getMainPages.
		String[] listItems = new String[MainActivity.mainPages.size()];
		for (int p = 0; p < MainActivity.mainPages.size(); p++) {
			listItems[p] = MainActivity.mainPages.get(p).getName();
		}
		b.setTitle("Select device to add").setSingleChoiceItems(listItems, -1, null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						@SuppressWarnings("all")
						AlertDialog alertDialog = (AlertDialog) dialog;
						int checkedPosition = alertDialog.getListView().getCheckedItemPosition();
						// The list starts with no item checked (-1), so pressing OK without a
						// choice only closes the dialog.
						if (checkedPosition > -1) {
							Page newPage = MainActivity.inp.getMainPages(alertDialog.getContext()).get(checkedPosition);
							MainActivity.userPages.add(newPage);
							// The new page is last in the list, so its index is size minus one.
							// For example, with three pages before the add, the setup screen opens
							// at index 3 as a new page.
							int newPageIndex = MainActivity.userPages.size() - 1;
							AdapterXML inp = new AdapterXML();
							inp.writeXml(activity, MainActivity.userPages);
							MainActivity.pageAdapter.notifyDataSetChanged();
							NavDrawerInit.reloadDrawerItems();
							showSetupDeviceFragment(newPageIndex, true);
						}
					}
				});
		AlertDialog alert = b.create();
		alert.show();
	}

	public void removeDevice() {
		// The dialog keeps this array updated as items are toggled, and the OK handler reads the
		// choices from it. Its length matches the number of listed pages.
		final boolean[] checkedArray = new boolean[MainActivity.userPages.size()];
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		String[] listItems = new String[MainActivity.userPages.size()];
		for (int p = 0; p < MainActivity.userPages.size(); p++) {
			listItems[p] = MainActivity.userPages.get(p).getName();
		}
		b.setTitle("Select devices to remove").setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				ArrayList<Page> keptPages = new ArrayList<>();
				ViewPager awesomePager = (ViewPager) activity.findViewById(R.id.awesomepager);
				// Unchecked pages are kept in their order, and each checked page's pager item is
				// destroyed at its original index i.
				for (int i = 0; i < MainActivity.userPages.size(); i++) {
					if (!checkedArray[i]) {
						keptPages.add(MainActivity.userPages.get(i));
					} else {
						MainActivity.pageAdapter.destroyItem(awesomePager, i);
					}
				}
				AdapterXML inp = new AdapterXML();
				inp.writeXml(activity, keptPages);
				// userPages is reloaded from the written XML rather than taken from keptPages.
				MainActivity.userPages = inp.getUserPages(activity);
				MainActivity.pageAdapter.notifyDataSetChanged();
				NavDrawerInit.reloadDrawerItems();
				// With no pages left, the adapter is attached again and the subtitle cleared;
				// otherwise the pager jumps to the first page and the subtitle names it.
				if (MainActivity.userPages.size() == 0) {
					awesomePager.setAdapter(MainActivity.pageAdapter);
					activity.getSupportActionBar().setSubtitle(null);
				} else {
					awesomePager.setCurrentItem(0);
					((MainActivity) activity).setTitle();
				}
				awesomePager.invalidate();
			}
		}).setMultiChoiceItems(listItems, checkedArray, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
			}
		});
		AlertDialog alert = b.create();
		alert.show();
	}

	public void setupDevice() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
		for (int p = 0; p < MainActivity.userPages.size(); p++) {
			adapter.add(MainActivity.userPages.get(p).getName());
		}
		b
				.setTitle("Select device to setup")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int position) {
						// Tapping a row picks it at once, with no OK button. The position indexes
						// userPages, and isNewPage is false.
						showSetupDeviceFragment(position, false);
					}
				});
		AlertDialog alert = b.create();
		alert.show();
	}

	private void showSetupDeviceFragment(int selectedPage, boolean isNewPage) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DeviceSetupFragment newFragment = DeviceSetupFragment.newInstance(selectedPage, isNewPage);
		ft.replace(R.id.frame_container, newFragment, newFragment.getClass().getSimpleName());
		ft.addToBackStack(newFragment.getClass().getSimpleName());
		ft.commit();
		// Runs the commit at once, so the setup fragment is in place when this method returns. The
		// class simple name serves as both the tag and the back-stack name, so Back returns to the
		// previous screen.
		fm.executePendingTransactions();
	}
}
