/*
 * Builds and drives the navigation drawer for MainActivity. Create finds the DrawerLayout and
 * ExpandableListView, then makes a toggle whose callbacks flip MainActivity.shouldGoInvisible and
 * refresh the options menu. It fills a two-level item list with user pages in group 0 and settings
 * in group 1, and attaches the adapter and click listeners. State is static and set by the
 * constructor and Create, so both must run before reloadDrawerItems. Group clicks open help or
 * about, or finish the activity; child clicks switch pager pages, open device dialogs or start
 * other activities.
 */
package com.belvevia.universalremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvevia.universalremotecontrol.adapters.NavDrawerExpandableListAdapter;
import com.belvevia.universalremotecontrol.data.NavDrawerItem;
import com.belvevia.universalremotecontrol.fragments.AboutFragment;
import com.belvevia.universalremotecontrol.fragments.HelpFragment;
import com.belvevia.universalremotecontrol.managers.DialogManager;

import java.util.ArrayList;

/**
 * Navigation drawer init.
 */

public class NavDrawerInit {

	private static final String TAG = "NavDrawerInit";

	/**
	 * Static so reloadDrawerItems and closeDrawer work without an instance; each new NavDrawerInit
	 * and Create call overwrites them.
	 */
	private static MainActivity activity;
	private static DrawerLayout mDrawerLayout;
	private static ExpandableListView mDrawerList;
	private static ArrayList<ArrayList<NavDrawerItem>> navDrawerItems;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Call after userPages changes: it clears and refills the same list object handed to the
	 * adapter in Create, then notifies that adapter.
	 */
	public static void reloadDrawerItems() {

		navDrawerItems.clear();
		setGroupData();
		setChildGroupData();

		NavDrawerExpandableListAdapter navDrawerAdapter = (NavDrawerExpandableListAdapter) mDrawerList.getExpandableListAdapter();
		navDrawerAdapter.notifyDataSetChanged();

	}

	private static void closeDrawer() {

		// The Handler is bound to the calling thread's looper, and the drawer closes 150 ms after
		// the click.
		final Handler mHandler = new Handler();
		final long delayMillis = 150;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}, delayMillis);
	}

	private static void setGroupData() {

		String[] navMenuGroupItems = activity.getResources().getStringArray(R.array.nav_groups);
		TypedArray navMenuGroupIcons = activity.getResources().obtainTypedArray(R.array.nav_group_icons);

		// One group per nav_groups string, each inner list holding its header item at index 0; a
		// missing icon resource gives -1.
		for (int i = 0; i < navMenuGroupItems.length; i++) {
			ArrayList<NavDrawerItem> temp = new ArrayList<NavDrawerItem>();
			temp.add(new NavDrawerItem(navMenuGroupItems[i], navMenuGroupIcons.getResourceId(i, -1)));
			navDrawerItems.add(i, temp);
		}
		navMenuGroupIcons.recycle();
	}

	/**
	 * Needs setGroupData first and at least two groups. Children are appended after each header:
	 * one per user page in group 0, or a single "Add device" entry when there are none, and one
	 * per settings string in group 1.
	 */
	private static void setChildGroupData() {

		int i = 0;
		if (MainActivity.userPages.size() > 0) {
			for (i = 0; i < MainActivity.userPages.size(); i++) {
				navDrawerItems.get(0).add(new NavDrawerItem(MainActivity.userPages.get(i).getName(), -1));
			}
		} else
			navDrawerItems.get(0).add(new NavDrawerItem("Add device", -1));

		String[] settingItems = activity.getResources().getStringArray(R.array.nav_settings_group_items);

		for (i = 0; i < settingItems.length; i++) {
			navDrawerItems.get(1).add(new NavDrawerItem(settingItems[i], -1));
		}
	}

	public NavDrawerInit(MainActivity activity) {

		NavDrawerInit.activity = activity;
		navDrawerItems = new ArrayList<ArrayList<NavDrawerItem>>();

	}

	public ActionBarDrawerToggle Create() {
		mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		mDrawerList = (ExpandableListView) activity.findViewById(R.id.list_slidermenu);

		mDrawerToggle = new ActionBarDrawerToggle(activity, // host activity
				mDrawerLayout, // DrawerLayout object
				R.drawable.ic_drawer, // nav drawer image to replace 'Up' caret
				R.string.drawer_open, // "open drawer" description for
				// accessibility
				R.string.drawer_close // "close drawer" description for
		// accessibility
		) {

			// The previous slide offset, compared with the new one to tell the drag direction.
			float mPreviousOffset = 0;

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				MainActivity.shouldGoInvisible = false;
				activity.setTitle();
				activity.supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				MainActivity.shouldGoInvisible = true;
				activity.supportInvalidateOptionsMenu();
				
				// With no user pages, the device group is expanded so the "Add device" entry is
				// visible.
				if (MainActivity.userPages.size() == 0) 
					mDrawerList.expandGroup(0);
				
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				// Opening drag: the first rising offset clears the subtitle and hides the menu.
				// Closing drag: once the offset falls below 0.5, for example from 0.6 to 0.4, the
				// menu comes back.
				if (slideOffset > mPreviousOffset && !MainActivity.shouldGoInvisible) {
					activity.getSupportActionBar().setSubtitle(null);
					MainActivity.shouldGoInvisible = true;
					activity.supportInvalidateOptionsMenu();
				}

				else if (mPreviousOffset > slideOffset && slideOffset < 0.5f && MainActivity.shouldGoInvisible) {
					MainActivity.shouldGoInvisible = false;
					activity.supportInvalidateOptionsMenu();
				}

				this.mPreviousOffset = slideOffset;
			}
		};
		setGroupData();
		setChildGroupData();

		NavDrawerExpandableListAdapter navDrawerAdapter = new NavDrawerExpandableListAdapter(activity, navDrawerItems);
		mDrawerList.setAdapter(navDrawerAdapter);

		mDrawerList.setOnGroupClickListener(new MenuGroupClickListener());
		mDrawerList.setOnChildClickListener(new MenuChildClickListener());

		// The toggle must be registered as the drawer listener, or its open, close and slide
		// callbacks never run.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		return mDrawerToggle;
	}

	private class MenuChildClickListener implements ExpandableListView.OnChildClickListener {

		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// With pages present, the child position is used directly as the pager index; with
			// none, only child 0, the placeholder, opens the add-device dialog.
			if (groupPosition == 0) {
				if (MainActivity.userPages.size() > 0) {
					ViewPager remotePager = (ViewPager) activity.findViewById(R.id.awesomepager);

					if (remotePager != null) {
						remotePager.setCurrentItem(childPosition);
					}
				} else {
					if (childPosition == 0)
						new DialogManager(activity).addDevice();
				}

				closeDrawer();
			} else if (groupPosition == 1) {
				switch (childPosition) {
				case 0:
					new DialogManager(activity).addDevice();
					break;
				case 1:
					new DialogManager(activity).removeDevice();
					break;
				case 2:
					new DialogManager(activity).setupDevice();
					break;
				case 3:
					// Outside the pro package, the macro entry only shows a non-cancelable notice
					// whose OK button does nothing; the pro package opens the Macro activity.
					if (!MainActivity.packageName.equalsIgnoreCase("com.belvevia.universalremotecontrolpro")) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

						alertDialogBuilder.setTitle(R.string.macro_dialog_pro_title);

						alertDialogBuilder
								.setMessage(R.string.macro_dialog_pro_message)

								.setCancelable(false)
								.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else {
						Intent myIntent = new Intent(activity, Macro.class);
						activity.startActivity(myIntent);
					}
					break;
				case 4:
					Intent intent = new Intent(activity, SettingsActivity.class);
					activity.startActivity(intent);
					break;
				default:
					break;
				}
				closeDrawer();
			}
			return true;
		}
	}

	private class MenuGroupClickListener implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

			displayView(groupPosition);
			// Returning false lets the list still expand or collapse the clicked group.
			return false;
		}
	}

	private void displayView(int position) {

		FragmentManager fm = activity.getSupportFragmentManager();

		DialogFragment dialog;

		// Group positions 2 to 4 open help, open about or finish the activity; other groups only
		// expand or collapse.
		switch (position) {
		case 2:
			dialog = new HelpFragment();
			dialog.show(fm, dialog.getClass().getSimpleName());
			break;
		case 3:
			dialog = new AboutFragment();
			dialog.show(fm, dialog.getClass().getSimpleName());
			break;
		case 4:
			activity.finish();
			break;
		default:
			break;
		}

	}
}
