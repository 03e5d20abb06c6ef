/*
 * Shows the user's remote pages in a ViewPager and keeps the visible page in step with the device
 * behind it. The pager uses MainActivity's shared adapter, and its position indexes
 * MainActivity.userPages. When a swipe settles or the fragment resumes, refreshMainFragment sends
 * a status query for a TINY_CONTROL page through the command factory, passing this fragment along.
 * Replies come back through updateFragmentFromAsyncTask, which routes on the company of the page
 * current at that moment. It either fills the status buttons or moves a volume slider, and it
 * finds each widget by its command code inside the page view found by tag.
 */
package com.belvevia.universalremotecontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.Config;
import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.adapters.RemoteControlPagerAdapter;
import com.belvevia.universalremotecontrol.commands.RemoteCommandFactory;
import com.belvevia.universalremotecontrol.data.LanControllerStatus;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.enums.RemoteCompany;
import com.belvevia.universalremotecontrol.helpers.ViewHelper;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {

	public static final String TAG = "MainFragment";
	
	/**
	 * Holds the buttons of one TINY_CONTROL page. setViewHolderTinyControl refills it on each
	 * status update, so it never carries buttons over from another page.
	 */
	private static class ViewHolderTinyControl {
		public int selectedPageIndex;
		public Button ia0, ia1, ia2, ia3, ia4, ia5, ia6, ia7, ia8, ia9, ia10, ia11, ia12,
						freq, duty, sec0, sec1, sec2, sec3, sec4, out0, out1, out2, out3, out4, out5,
						di0, di1, di2, di3, di4, pwm;
	}

	
	private ViewPager awesomePager;
	/**
	 * getCurrentView replaces this with an empty holder on every call, so it only holds buttons
	 * between setViewHolderTinyControl and the end of that update.
	 */
	private ViewHolderTinyControl holderTC;
	
	public MainFragment() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Cloning the inflater with this themed context makes fragment_main and everything inside
		// it inflate with RemotePageTheme rather than the activity's own theme.
		Context ctx = new ContextThemeWrapper(getActivity(), R.style.RemotePageTheme);
		LayoutInflater lf = inflater.cloneInContext(ctx);
		
	    View rootView = lf.inflate(R.layout.fragment_main, container, false);
	    
	    awesomePager = (ViewPager) rootView.findViewById(R.id.awesomepager);
	    // The adapter is static on MainActivity and its positions line up with
	    // MainActivity.userPages, which refreshMainFragment and updateFragmentFromAsyncTask rely
	    // on when they turn getCurrentItem into a Page.
	    awesomePager.setAdapter(MainActivity.pageAdapter);
	    awesomePager.setOnPageChangeListener(this);
	    
        return rootView;
	}
	
	// ViewPager OnPageChanged event
	@Override
	public void onPageScrollStateChanged(int state) {
		switch(state) {
		    case ViewPager.SCROLL_STATE_DRAGGING: break;
		    case ViewPager.SCROLL_STATE_SETTLING: break;
		    // Refreshing only on IDLE sends one status query per settled swipe rather than one per
		    // drag or settle frame.
		    case ViewPager.SCROLL_STATE_IDLE:
		    			refreshMainFragment();
		    			break;
		}
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	/**
	 * This can fire before the scroll has settled, so it only updates the title, LED state and
	 * remembered page, and leaves the status query to the IDLE state.
	 */
	@Override
	public void onPageSelected(int position) {
		((MainActivity)getActivity()).setTitle();
		MainActivity.setLedState(getActivity().getBaseContext());

		// Remember last viewed page
        Config.getInstance(getActivity()).setSelectedRemotePage(position);

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setTitle();
		MainActivity.setLedState(getActivity().getBaseContext());
		// Re-querying on resume updates a TINY_CONTROL page with any changes made while the
		// fragment was away.
		refreshMainFragment();
	}

	/**
	 * Does nothing before onCreateView has set the pager or while there are no user pages. Only a
	 * TINY_CONTROL page gets a query here, so other companies send nothing.
	 */
	public void refreshMainFragment() {
		
		String commandToSend = null;
		
		if ( awesomePager != null ) {
			if ( MainActivity.userPages.size() > 0 ) {
				int selectedIndex = awesomePager.getCurrentItem();
				Page p = MainActivity.userPages.get(selectedIndex);
				
				if (p.getCompany() == RemoteCompany.TINY_CONTROL) {
					commandToSend = "/st0.xml";
				}
				
				if (commandToSend != null) {
					// The factory gets this fragment, and the sender is picked by the page's
					// service type, so the reply for "/st0.xml" arrives back in
					// updateFragmentFromAsyncTask.
					RemoteCommandFactory factory = RemoteCommandFactory.getSingletonFactory(getActivity(), this);
					factory.getRemoteCommand(p.getServiceType()).sendCommand(commandToSend, null, p, 0);
				}
			}
		}
	}
	
	/**
	 * Runs against the page showing at the time the response arrives: a TINY_CONTROL page shows
	 * the controller's status, and a Denon, Marantz, Onkyo or Sharp page moves its volume slider
	 * after a volume query. The telnet task hands back the command as sent, so the CR of the
	 * page's suffix is dropped before the query is recognised.
	 */
	public void updateFragmentFromAsyncTask(String remoteResponse, String commandText) {
		if ( awesomePager != null ) {
			if ( MainActivity.userPages.size() > 0 ) {
				
				int selectedIndex = awesomePager.getCurrentItem();
				Page p = MainActivity.userPages.get(selectedIndex);
				
				if (p.getCompany() == RemoteCompany.TINY_CONTROL) {
					// Parsing happens here, but nothing on screen changes unless the parsed status
					// reports itself initialized.
					LanControllerStatus controllerStatus = new LanControllerStatus(remoteResponse);
					updateLanControllerFragment(controllerStatus);
				} else if (p.getCompany() == RemoteCompany.DENON || p.getCompany() == RemoteCompany.MARANTZ) {
					updateDenonMarantzFragment(remoteResponse, commandText.replace("\r", ""));
				} else if (p.getCompany() == RemoteCompany.ONKYO) {
					updateOnkyoFragment(remoteResponse, commandText.replace("\r", ""));
				} else if (p.getCompany() == RemoteCompany.SHARP) {
					updateSharpFragment(remoteResponse, commandText.replace("\r", ""));
				}
			}
		}
	}
	
	// ------------------------------------
	// Private methods
	// ------------------------------------

	private View getCurrentView(int selectedIndex) {
		// The page view is found by the adapter's tag plus the index, so index 2 looks for that
		// tag with "2" appended; the result is null if the pager has no view with that tag.
		holderTC = new ViewHolderTinyControl();
		View currentView = awesomePager.findViewWithTag(RemoteControlPagerAdapter.REMOTE_PAGE_NUMBER_TAG + selectedIndex);
		return currentView;
	}

	/**
	 * Readings below -55, above 850, or below -20 on index 5 show "N/A". For example, index 5 with
	 * -25 gives "N/A" but index 0 with -25 gives "-25.0", index 6 with 3.14159 gives "3.14", and
	 * index 12 with 1.5 gives "1.500". String.format uses the default locale, so the decimal mark
	 * may be a comma.
	 */
	private String getIaX(int iaIndex, float iaValue) {
		String result;
		
		if ( (iaValue < -55.0F) || (iaValue > 850) || (iaIndex == 5 && iaValue < -20.0F) ) {
			result = "N/A";
		} else {
			// IA6 and IA11 display 2 digits after the comma, IA12 and above 3
			String fmt = "%.1f";
			if ( (iaIndex == 6) || (iaIndex == 11) ) fmt = "%.2f";
			else if ( iaIndex > 11 ) fmt = "%.3f";
			result = String.format(fmt, iaValue);
		}
		
		return result;
	}

	private void setLedButtonState(Button ledButton, boolean newState) {
		if ( newState )  {
			ledButton.setBackgroundResource( R.drawable.remote_led_button_on );
		} else {
			ledButton.setBackgroundResource(R.drawable.remote_led_button_off );
		}
	}

    // ------------------------------------
    // fragment update methods
    // ------------------------------------
	
	private void setViewHolderTinyControl(ViewGroup currentView) {
		// Each button is matched on "/outs.cgi?" plus a key, such as "/outs.cgi?ia=3". get(0)
		// takes the first match, so the page layout must carry a button for each of these codes or
		// the update fails.
		final String outsCgi = "/outs.cgi?";
		
		holderTC.ia0 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=0").get(0);
		holderTC.ia1 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=1").get(0);
		holderTC.ia2 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=2").get(0);
		holderTC.ia3 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=3").get(0);
		holderTC.ia4 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=4").get(0);
		holderTC.ia5 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=5").get(0);
		holderTC.ia6 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=6").get(0);
		holderTC.ia7 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=7").get(0);
		holderTC.ia8 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=8").get(0);
		holderTC.ia9 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=9").get(0);
		holderTC.ia10 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=10").get(0);
		holderTC.ia11 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=11").get(0);
		holderTC.ia12 = ViewHelper.getButtonByCode(currentView, outsCgi + "ia=12").get(0);
		holderTC.freq = ViewHelper.getButtonByCode(currentView, outsCgi + "freq").get(0);
		holderTC.duty = ViewHelper.getButtonByCode(currentView, outsCgi + "duty").get(0);
		holderTC.sec0 = ViewHelper.getButtonByCode(currentView, outsCgi + "sec=0").get(0);
		holderTC.sec1 = ViewHelper.getButtonByCode(currentView, outsCgi + "sec=1").get(0);
		holderTC.sec2 = ViewHelper.getButtonByCode(currentView, outsCgi + "sec=2").get(0);
		holderTC.sec3 = ViewHelper.getButtonByCode(currentView, outsCgi + "sec=3").get(0);
		holderTC.sec4 = ViewHelper.getButtonByCode(currentView, outsCgi + "sec=4").get(0);
		holderTC.out0 = ViewHelper.getButtonByCode(currentView, outsCgi + "out=0").get(0);
		holderTC.out1 = ViewHelper.getButtonByCode(currentView, outsCgi + "out=1").get(0);
		holderTC.out2 = ViewHelper.getButtonByCode(currentView, outsCgi + "out=2").get(0);
		holderTC.out3 = ViewHelper.getButtonByCode(currentView, outsCgi + "out=3").get(0);
		holderTC.out4 = ViewHelper.getButtonByCode(currentView, outsCgi + "out=4").get(0);
		holderTC.di0 = ViewHelper.getButtonByCode(currentView, outsCgi + "di=0").get(0);
		holderTC.di1 = ViewHelper.getButtonByCode(currentView, outsCgi + "di=1").get(0);
		holderTC.di2 = ViewHelper.getButtonByCode(currentView, outsCgi + "di=2").get(0);
		holderTC.di3 = ViewHelper.getButtonByCode(currentView, outsCgi + "di=3").get(0);
		holderTC.pwm = ViewHelper.getButtonByCode(currentView, outsCgi + "pwm").get(0);
	}
	
	private void updateDenonMarantzFragment(String tagValue, String command) {
		String rawVolume;
		int newValue;
		
		// Only a reply to the "MV?" volume query moves the slider, and commandText has already
		// lost its CR.
		if ( command.equalsIgnoreCase("MV?") ) {
			if ( tagValue != null ) {
				if (!tagValue.isEmpty()) {
					// A reply may hold several CR-separated lines. Characters 2 and 3 of each line
					// longer than three characters are read as the volume, so "MV455" gives 45. A
					// value of 0 is skipped, and when several lines qualify the last one decides
					// the slider.
					String[] lines = tagValue.split("\r");
					for (String line : lines) {
						if (line.length() > 3) {  
							rawVolume = line.substring(2, 4);
							newValue = Integer.parseInt(rawVolume);
							if (newValue > 0) {
								int selectedIndex = awesomePager.getCurrentItem();
								View currentView = getCurrentView(selectedIndex);
								// The slider is the one whose code is "MVxx0-99" on the page
								// current when the reply arrives.
								SeekBar bar  = ViewHelper.getSeekBarByCode((ViewGroup)currentView, "MVxx0-99").get(0);
								bar.setProgress(newValue);
							}
						}
					}
				}
			}
		}
	}
	
	private void updateLanControllerFragment(LanControllerStatus status) {
		// A status that did not initialize leaves every button as it was.
		if ( status.isInitialized() ) {
			int selectedIndex = awesomePager.getCurrentItem();
			View currentView = getCurrentView(selectedIndex);
			
			setViewHolderTinyControl((ViewGroup)currentView);
			holderTC.selectedPageIndex = selectedIndex;
			
			holderTC.ia0.setText(getIaX(0, status.getIa0()));
			holderTC.ia1.setText(getIaX(1, status.getIa1()));
			holderTC.ia2.setText(getIaX(2, status.getIa2()));
			holderTC.ia3.setText(getIaX(3, status.getIa3()));
			holderTC.ia4.setText(getIaX(4, status.getIa4()));
			holderTC.ia5.setText(getIaX(5, status.getIa5()));
			holderTC.ia6.setText(getIaX(6, status.getIa6()));
			holderTC.ia7.setText(getIaX(7, status.getIa7()));
			holderTC.ia8.setText(getIaX(8, status.getIa8()));
			holderTC.ia9.setText(getIaX(9, status.getIa9()));
			holderTC.ia10.setText(getIaX(10, status.getIa10()));
			holderTC.ia11.setText(getIaX(11, status.getIa11()));
			holderTC.ia12.setText(getIaX(12, status.getIa12()));
			
			// Frequency is shown as a whole number, duty with one decimal, and the sec counters as
			// whole numbers.
			holderTC.freq.setText(String.format("%d", status.getFreq()));
			holderTC.duty.setText(String.format("%.1f", status.getDuty()));
			
			holderTC.sec0.setText(String.format("%d", status.getSec0()));
			holderTC.sec1.setText(String.format("%d", status.getSec1()));
			holderTC.sec2.setText(String.format("%d", status.getSec2()));
			holderTC.sec3.setText(String.format("%d", status.getSec3()));
			holderTC.sec4.setText(String.format("%d", status.getSec4()));
			
			// The outputs, digital inputs and pwm each switch between the on and off LED drawables
			// instead of showing text.
			setLedButtonState(holderTC.out0, status.getOut0());
			setLedButtonState(holderTC.out1, status.getOut1());
			setLedButtonState(holderTC.out2, status.getOut2());
			setLedButtonState(holderTC.out3, status.getOut3());
			setLedButtonState(holderTC.out4, status.getOut4());
			
			setLedButtonState(holderTC.di0, status.getDi0());
			setLedButtonState(holderTC.di1, status.getDi1());
			setLedButtonState(holderTC.di2, status.getDi2());
			setLedButtonState(holderTC.di3, status.getDi3());
			
			setLedButtonState(holderTC.pwm, status.getPwm());
		}
	}
	
	private void updateOnkyoFragment(String tagValue, String command) {
		String rawVolume;
		int newValue;
		
		// The Onkyo reply is read as hexadecimal, so "2A" gives 42 on the "!1MVLxx0-64" slider.
		// Unlike the Denon and Marantz path, 0 is applied too.
		if ( command.equalsIgnoreCase("!1MVLQSTN") ) {
			if ( tagValue != null ) {
				if (!tagValue.isEmpty()) {
					rawVolume = tagValue;
					newValue = Integer.parseInt(rawVolume, 16);
						int selectedIndex = awesomePager.getCurrentItem();
						View currentView = getCurrentView(selectedIndex);
						SeekBar bar  = ViewHelper.getSeekBarByCode((ViewGroup)currentView, "!1MVLxx0-64").get(0);
						bar.setProgress(newValue);
				}
			}
		}
	}
	
	private void updateSharpFragment(String tagValue, String command) {
		String rawVolume;
		int newValue;
		
		// The match includes the trailing spaces of the query as sent. The reply is read as
		// decimal and applied to the "VOLMxxxx0-60" slider, 0 included.
		if ( command.equalsIgnoreCase("VOLM?   ") ) {
			if ( tagValue != null ) {
				if (!tagValue.isEmpty()) {
					rawVolume = tagValue;
					newValue = Integer.parseInt(rawVolume);
						int selectedIndex = awesomePager.getCurrentItem();
						View currentView = getCurrentView(selectedIndex);
						SeekBar bar  = ViewHelper.getSeekBarByCode((ViewGroup)currentView, "VOLMxxxx0-60").get(0);
						bar.setProgress(newValue);
				}
			}
		}
	}
}
