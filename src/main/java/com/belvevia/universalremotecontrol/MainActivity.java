/*
 * Runs the main remote-control screen and holds app-wide state in static fields that other classes
 * read. onCreate stores package metadata and makes sure user.xml and makro.xml exist in private
 * file storage. It then parses both page lists through AdapterXML and builds the navigation
 * drawer. It adds MainFragment on a fresh start and loads ads unless the app runs under the pro
 * package. The static shouldGoInvisible flag is set by the drawer callbacks and decides menu
 * visibility and what the MENU key does. Leaving the app from the empty back stack takes two back
 * presses within two seconds.
 */
package com.belvevia.universalremotecontrol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.espian.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvevia.universalremotecontrol.adapters.RemoteControlPagerAdapter;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.fragments.HelpFragment;
import com.belvevia.universalremotecontrol.fragments.MainFragment;
import com.belvevia.universalremotecontrol.helpers.FileHelper;
import com.belvevia.universalremotecontrol.helpers.NetworkHelper;
import com.belvevia.universalremotecontrol.managers.ShowcaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

	private static final String TAG = "MainActivity";

	private static final String TEST_DEVICE_ID_ZOPO_ZP700 = "EF7AF4D522F9D74FD31721D76D65382B";
	private static final String TEST_DEVICE_ID_HUAWEI_U8800PRO = "CE77C646C05CAC8D48F5FB62DC33F25B";

	/**
	 * These statics are assigned in onCreate and overwritten by every new instance; NavDrawerInit
	 * reads userPages, packageName and shouldGoInvisible directly.
	 */
	public static String applicationName = "";
	public static ArrayList<Page> mainPages = new ArrayList<Page>();
	public static AdapterXML inp;
	public static int versionCode;
	public static String packageName = "";
	/**
	 * True while the drawer is open or being dragged open, false once it closes or is dragged back
	 * below half; only NavDrawerInit's toggle callbacks change it.
	 */
	public static boolean shouldGoInvisible;
	public static ActionBarDrawerToggle mDrawerToggle;
	public static ArrayList<Page> userPages = new ArrayList<Page>();
	public static String version = "";
	public static RemoteControlPagerAdapter pageAdapter;
	public static String dialogResult;

	/**
	 * Captured in onCreateOptionsMenu, so it stays null until the menu is first created and
	 * getActionBarMenuItem returns null before then.
	 */
	private static Menu actionBarMenu;

	private AdView adView;

	public static MenuItem getActionBarMenuItem(int menuItemId) {

		MenuItem menuItem = null;
		if (actionBarMenu != null) {
			menuItem = actionBarMenu.findItem(menuItemId);
		}
		return menuItem;
	}

	/**
	 * Called from NetworkChangeReceiver on each broadcast; it does nothing while the menu is not
	 * yet inflated or has no indicator item.
	 */
	public static void setLedState(Context context) {

		MenuItem indicator = getActionBarMenuItem(R.id.indicator);

		if (indicator != null) {
			if (NetworkHelper.isConnected(context)) {
				indicator.setIcon(R.drawable.led_gray_dark);
			} else {
				indicator.setIcon(R.drawable.led_gray_dark);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		// Runs any committed but unexecuted transactions first, so the back stack count below
		// includes fragments that were just added.
		fm.executePendingTransactions();
		// A visible showcase overlay takes the back press before anything else; it is looked up on
		// the decor view first and then on the content view.
		ShowcaseView rootLayout = (ShowcaseView) getWindow().getDecorView().findViewById(R.id.showcase_view);
		if (rootLayout != null) {
			rootLayout.hide();
		} else {

			rootLayout = (ShowcaseView) this.findViewById(android.R.id.content).findViewById(R.id.showcase_view);
			if (rootLayout != null) {
				rootLayout.hide();
			} else {
				// With one entry left, this pop returns to MainFragment, so the drawer icon
				// replaces the Up caret again.
				if (fm.getBackStackEntryCount() == 1) {
					mDrawerToggle.setDrawerIndicatorEnabled(true);
				}
				// Back press order: pop the back stack if it has entries; on an empty stack,
				// finish only if a press came within the last two seconds, otherwise show the
				// toast and arm the reset timer.
				if (mRecentlyBackPressed || fm.getBackStackEntryCount() > 0) {
					if (fm.getBackStackEntryCount() == 0) {
						// The activity is about to finish, so the pending reset of
						// mRecentlyBackPressed is cancelled.
						mExitHandler.removeCallbacks(mExitRunnable);
						mExitHandler = null;
					}
					super.onBackPressed();
				} else {
					mRecentlyBackPressed = true;
					Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
					mExitHandler.postDelayed(mExitRunnable, delay);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Milliseconds after a first back press during which a second press exits.
	 */
	private static final long delay = 2000;
	private boolean mRecentlyBackPressed = false;
	private Handler mExitHandler = new Handler();

	/**
	 * Clears the flag once the delay has passed, so a later single press shows the toast again
	 * instead of exiting.
	 */
	private Runnable mExitRunnable = new Runnable() {

		@Override
		public void run() {

			mRecentlyBackPressed = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		// Shows HelpFragment when help-on-start is enabled or the installed version code differs
		// from the stored one.
		initPreferences();

		// While this activity is in front, the hardware volume keys change the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		new ShowcaseManager(this).showcaseMainActivity();

		if (!NetworkHelper.isConnected(MainActivity.this)) {
			Toast.makeText(MainActivity.this, "Wifi is not connected!", Toast.LENGTH_LONG).show();
		}

		// On NameNotFoundException these statics keep their earlier values, which start as empty
		// strings and 0.
		PackageManager packageMngr = getApplicationContext().getPackageManager();
		try {
			ApplicationInfo appInfo = packageMngr.getApplicationInfo(getPackageName(), 0);
			PackageInfo packageInfo = packageMngr.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			packageName = packageInfo.packageName;
			if (appInfo != null) {
				applicationName = packageMngr.getApplicationLabel(appInfo).toString();
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		File userXml = getFileStreamPath("user.xml");

		// A missing user.xml is taken from a copy under the database directory, which is deleted
		// after copying; if there is no such copy, the default comes from assets.
		if (!userXml.exists()) {
			File userXmlDb = getDatabasePath("user.xml");
			if (userXmlDb.exists()) {
				try {
					InputStream is = new FileInputStream(userXmlDb);
					OutputStream os = openFileOutput("user.xml", Context.MODE_PRIVATE);
					FileHelper.Copy(is, os);
					userXmlDb.delete();
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.getMessage());
				}
			} else {
				FileHelper.CopyUserXmlFromAssets(this);
			}
		}

		File macroXml = getFileStreamPath("makro.xml");

		// makro.xml comes from assets only when absent, so a user's saved file is never replaced.
		if (!macroXml.exists()) {
			FileHelper.CopyMacroXmlFromAssets(this);
		}

		// Pages must be loaded before the drawer is built, because NavDrawerInit fills its first
		// group from userPages.
		inp = new AdapterXML();

		userPages = inp.getUserPages(this);
		mainPages = inp.getMainPages(this);

		pageAdapter = new RemoteControlPagerAdapter(this);

		NavDrawerInit drawerSetup = new NavDrawerInit(this);

		mDrawerToggle = drawerSetup.Create();

		// After recreation the fragment manager restores MainFragment itself, so adding it only on
		// a fresh start avoids a second copy.
		if (savedInstanceState == null) {
			Fragment newFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.frame_container, newFragment, "MainFragment").commit();
		}

		adView = (AdView) findViewById(R.id.adView);

		// Non-pro builds request ads, with the emulator and two fixed device IDs marked as test
		// devices; the pro build removes the AdView from its parent layout.
		if (!packageName.equalsIgnoreCase("com.belvevia.universalremotecontrolpro")) {
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(TEST_DEVICE_ID_ZOPO_ZP700)
					.addTestDevice(TEST_DEVICE_ID_HUAWEI_U8800PRO).build();
			adView.loadAd(adRequest);
		} else {
			RelativeLayout mainLayout = (RelativeLayout) adView.getParent();
			mainLayout.removeView(adView);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Each back stack change calls onResume on the fragment that is now on top.
		fragmentManager.addOnBackStackChangedListener(getListener());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		// Kept static so getActionBarMenuItem and setLedState can reach menu items from outside
		// the activity.
		actionBarMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {

		// The ad view follows the activity lifecycle through pause in onPause, resume in onResume
		// and destroy here.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The MENU key closes the drawer when it is open and opens it otherwise, and the key
			// is always consumed.
			if (shouldGoInvisible) {
				((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT);
			} else {
				((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
			}
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle handles the home icon first; only when it declines does home act as
		// back, and only while the back stack has entries.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:

				FragmentManager fm = getSupportFragmentManager();
				fm.executePendingTransactions();

				if (fm.getBackStackEntryCount() > 0) {
					onBackPressed();
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// While the drawer is open every action item is hidden; all items come back once
		// shouldGoInvisible is cleared.
		hideMenuItems(menu, !shouldGoInvisible);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onSupportNavigateUp() {

		return super.onSupportNavigateUp();
	}

	public void setTitle() {

		// The title depends on whether the app label matches the pro app name.
		if (applicationName.equalsIgnoreCase(getResources().getString(R.string.app_name_pro))) {
			setTitle(R.string.title_activity_main_pro);
		} else {
			setTitle(R.string.title_activity_main);
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment homeFragment = fm.findFragmentByTag("MainFragment");

		// The subtitle shows the current page only on MainFragment with an empty back stack; for
		// example pager item 2 named "TV" gives "3 - TV".
		if (fm.getBackStackEntryCount() == 0 && homeFragment != null) {

			if (userPages.size() > 0) {
				ViewPager awesomePager = (ViewPager) homeFragment.getView().findViewById(R.id.awesomepager);
				if (awesomePager != null) {
					int position = awesomePager.getCurrentItem();
					String name = userPages.get(position).getName();
					getSupportActionBar().setSubtitle((position + 1) + " - " + name);
				}
			} else {
				getSupportActionBar().setSubtitle(null);
			}

		} else {
			getSupportActionBar().setSubtitle(null);
		}
	}

	/**
	 * On every back stack change, onResume is called on the fragment on top: the one tagged with
	 * the last entry's name, or MainFragment once the back stack is empty.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {

		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

			public void onBackStackChanged() {

				FragmentManager manager = getSupportFragmentManager();
				if (manager != null) {
					int backStackEntryCount = manager.getBackStackEntryCount();
					Fragment fragment = manager.findFragmentByTag(backStackEntryCount == 0 ? "MainFragment"
							: manager.getBackStackEntryAt(backStackEntryCount - 1).getName());
					if (fragment != null) {
						fragment.onResume();
					}
				}
			}
		};
		return result;
	}

	private void hideMenuItems(Menu menu, boolean visible) {

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(visible);
		}
	}

	@Override
	protected void onPause() {

		adView.pause();
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		mDrawerToggle.syncState();
	}

	@Override
	protected void onResume() {

		super.onResume();
		adView.resume();

		ViewPager remotePager = (ViewPager) findViewById(R.id.awesomepager);
		if (remotePager != null) {
			// Restores the page stored in Config whenever the pager is present.
			remotePager.setCurrentItem(Config.getInstance(this).getSelectedRemotePage());
		}
	}

	void initPreferences() {

		boolean showHelpOnStart = Config.getInstance(this).getShowHelpOnStart();
		// Both codes default to 0. For example, a stored 3 with an installed 4 saves 4 and shows
		// help; the next launch finds them equal and shows help only if help-on-start is enabled.
		int savedVersionCode = 0;
		int appVersionCode = 0;
		try {
			savedVersionCode = Config.getInstance(this).getVersionCode();
			appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.w(TAG, e);
		}

		if (savedVersionCode == appVersionCode) {
			Log.d(TAG, "$$ savedVersionCode == appVersionCode");
		} else {
			Log.d(TAG, "$$ savedVersionCode != appVersionCode");
			Config.getInstance(this).setVersionCode(appVersionCode);
		}

		if (showHelpOnStart || savedVersionCode != appVersionCode) {
			FragmentManager fm = getSupportFragmentManager();
			HelpFragment helpDialog = new HelpFragment();
			helpDialog.show(fm, helpDialog.getClass().getSimpleName());
		}
	}
}
