/*
 * Scans the network for devices and lists what it finds so the user can pick one. A SearchTask
 * built with this fragment reports each hit through handleResults and its progress through
 * setProgressStatus. The fragment reaches the task only through a WeakReference and checks its
 * status before starting another. Picking a row cancels the scan, hands the row's first-line text
 * to DeviceSetupFragment when that fragment exists, and pops the back stack. The refresh action
 * shows a spinner while a scan is pending or running.
 */
package com.belvevia.universalremotecontrol.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.SearchTask;
import com.belvevia.universalremotecontrol.adapters.SearchDeviceListAdapter;
import com.belvevia.universalremotecontrol.data.SearchResult;
import com.belvevia.universalremotecontrol.helpers.NetworkHelper;
import com.belvevia.universalremotecontrol.managers.ShowcaseManager;

import java.lang.ref.WeakReference;

public class SearchDeviceFragment extends DialogFragment {

	private ProgressBar progressBar;
	
	private SearchDeviceListAdapter searchAdapter;
	/**
	 * The weak reference does not keep the task alive; once it is collected, get() returns null
	 * and the task counts as not running.
	 */
	private WeakReference<SearchTask> asyncTaskWeakRef;

	private MenuItem refresh;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter and its found entries live on the fragment instance, which is retained
		// across activity recreation.
		searchAdapter = new SearchDeviceListAdapter(getActivity().getBaseContext()); 

		// Retaining the instance means onCreate, and so the scan below, does not run again when
		// the activity is recreated, for example on rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		startNewAsyncTask();
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Clearing first drops any actions added elsewhere, so only the search menu is shown while
		// this fragment is up.
		menu.clear(); // clear actions
        inflater.inflate(R.menu.search_devices_menu, menu);	

		refresh = menu.findItem(R.id.ic_action_refresh);	
		if (refresh != null) {
			// The scan starts in onCreate, when refresh was still null, so the spinner state is
			// applied here once the item exists.
			if (isAsyncTaskPendingOrRunning()) {
				MenuItemCompat.setActionView(refresh, R.layout.actionbar_indeterminate_progress);
			} else {
				MenuItemCompat.setActionView(refresh, null);
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
   	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search_device, container, false);

		MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
			
		ListView lstFoundDevices = (ListView) view.findViewById(R.id.lstFoundDevices);	
		lstFoundDevices.setAdapter(searchAdapter);
        lstFoundDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
               listItemSelected(view);
            }
		});

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt stops a scan that would otherwise keep reporting to a
		// destroyed fragment.
		if (isAsyncTaskPendingOrRunning()) {
            asyncTaskWeakRef.get().cancel(true);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
			case android.R.id.home: { processed = true; break; }
			// The list is cleared even when a scan is still running, in which case
			// startNewAsyncTask starts nothing. Control then falls into the default case, so the
			// returned value comes from the superclass.
			case R.id.ic_action_refresh: {
				 searchAdapter.clear();
				 startNewAsyncTask(); 
				 // falls through to the default handling
			}
			default: { processed = super.onOptionsItemSelected(item); break; }
		}
        
		return processed;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBarActivity activity = ((ActionBarActivity) getActivity());
		activity.setTitle(R.string.title_fragment_search_device);
		activity.getSupportActionBar().setSubtitle(null);
	}

    @Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	
		// Save UI state changes to the savedInstanceState.
		savedState.putParcelableArrayList("searchAdapterValues", searchAdapter.getValues());
	}   
    
    @Override
	public void onStart() {
		super.onStart();
		final ShowcaseManager sm = new ShowcaseManager(this);
		sm.showcaseSearchDevice();
	}
	
	public void handleResults(SearchResult found) {
		searchAdapter.add(found);
	}
	
	public void setProgressStatus(int progressStatus) {
		// Only progress of exactly 100 removes the spinner from the refresh action.
		if ((refresh != null) && (progressStatus == 100)) 
			MenuItemCompat.setActionView(refresh, null);
		
		if (progressBar != null) progressBar.setProgress(progressStatus);
	}

	private boolean isAsyncTaskPendingOrRunning() {
        return asyncTaskWeakRef != null &&
            asyncTaskWeakRef.get() != null &&
            !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }
	
	private void listItemSelected(View clickedView) {
		// Cancelling first stops further results from being added once a device has been chosen.
		if (asyncTaskWeakRef.get() != null) { // Cancel looking for devices
            	asyncTaskWeakRef.get().cancel(true);
         }
		
		final SearchDeviceListAdapter.ViewHolder v = (SearchDeviceListAdapter.ViewHolder) clickedView.getTag();
		
		MainActivity mainActivity  = (MainActivity) getActivity();
		DeviceSetupFragment dsf = (DeviceSetupFragment) getActivity().getSupportFragmentManager().findFragmentByTag("DeviceSetupFragment");
		// The IP is the clicked row's first-line text. If no fragment is tagged
		// "DeviceSetupFragment", the choice is dropped and the back stack is still popped.
		if (dsf != null) dsf.setSelectedIp( (String) v.txtFirstLine.getText());
		
		FragmentManager fm = mainActivity.getSupportFragmentManager();
		fm.popBackStack(); // Return to the previous fragment
	}

	private void startNewAsyncTask() {
		if (!isAsyncTaskPendingOrRunning()) {
			// Without a connection only a toast is shown, and the refresh action keeps its current
			// state.
			if (NetworkHelper.isConnected(getActivity())){
				SearchTask asyncTask = new SearchTask(this);
				asyncTaskWeakRef = new WeakReference<SearchTask>(asyncTask);
				asyncTask.executeContent();
				if (refresh != null) 
					MenuItemCompat.setActionView(refresh, R.layout.actionbar_indeterminate_progress);
			} else {
				Toast.makeText(getActivity(), "Wifi is not connected!", Toast.LENGTH_SHORT).show();
			}
        }
	}
}
