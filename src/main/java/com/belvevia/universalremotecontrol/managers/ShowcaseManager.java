/*
 * Shows tutorial overlays with the ShowcaseView library, aimed at the home action, the find-device
 * button, or no target. Both constructors build one button layout and one config that every
 * showcase shares. Each showcase method overwrites showcaseId and noButton on that config before
 * inserting and showing its view.
 */
package com.belvevia.universalremotecontrol.managers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ActionViewTarget;
import com.espian.showcaseview.targets.ViewTarget;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.helpers.ScreenHelper;

public class ShowcaseManager {
	private final Activity activity;
	private final RelativeLayout.LayoutParams lps;
	private final ShowcaseView.ConfigOptions config;

	public ShowcaseManager(Activity activity) {
		this.activity = activity;
		lps = createButtonLayoutParams();
		// Must follow the line above, because getDefaultConfig copies lps into the config; in the
		// reverse order the button layout would be null.
		config = getDefaultConfig();
	}

	/**
	 * The fragment must already be attached, since createButtonLayoutParams reads the display
	 * density through the activity.
	 */
	public ShowcaseManager(Fragment fragment) {
		this.activity = fragment.getActivity();
		lps = createButtonLayoutParams();
		config = getDefaultConfig();
	}

	public void showcaseMainActivity() {
		ActionViewTarget target = new ActionViewTarget(activity, ActionViewTarget.Type.HOME);
		config.showcaseId = 1;
		config.noButton = true;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(target, activity, R.string.showcase_main_title, R.string.showcase_main_message, config);
		sv.setScaleMultiplier(0.75f);
		sv.show();
	}

	public void showcaseSearchDevice() {
		config.showcaseId = 2;
		config.noButton = false;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(ShowcaseView.NONE, activity, R.string.showcase_search_device_title,
				R.string.showcase_search_device_message, config);
		sv.show();
	}

	public void showcaseSecondPage() {
		int screenWidth = ScreenHelper.getWidth(activity);
		int screenHeight = ScreenHelper.getHeight(activity);
		config.showcaseId = 4;
		config.noButton = false;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(ShowcaseView.NONE, activity, R.string.showcase_second_page_title,
				R.string.showcase_second_page_message, config);
		// Animates a swipe from 90% to 20% of the width at mid height. On a 1080 by 1920 screen
		// that runs from x 972 to x 216 at y 960.
		sv.animateGesture(screenWidth * 0.9f, screenHeight / 2, screenWidth * 0.2f, screenHeight / 2, true);
		sv.show();
	}

	public void showcaseSetupDevice() {
		ViewTarget target = new ViewTarget(R.id.find_device_button, activity);
		config.showcaseId = 3;
		config.noButton = false;
		ShowcaseView sv = ShowcaseView.insertShowcaseView(target, activity, R.string.showcase_setup_device_title,
				R.string.showcase_setup_device_message, config);
		sv.setScaleMultiplier(0.5f);
		sv.show();
	}

	private RelativeLayout.LayoutParams createButtonLayoutParams() {
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Margins are given in dp and scaled to pixels. At density 2.0 the left, top and bottom
		// margins are 120 px and the right margin is 40 px, which keeps the button near the
		// bottom-right corner.
		final float metricScale = activity.getBaseContext().getResources().getDisplayMetrics().density;
		final int margin = Float.valueOf(60 * metricScale).intValue();
		final int marginRight = Float.valueOf(20 * metricScale).intValue();
		lps.setMargins(margin, margin, marginRight, margin);
		return lps;
	}

	private ShowcaseView.ConfigOptions getDefaultConfig() {
		ShowcaseView.ConfigOptions config = new ShowcaseView.ConfigOptions();
		config.shotType = 1;
		config.fadeInDuration = 1000;
		config.fadeOutDuration = 1000;
		config.block = true;
		config.hideOnClickOutside = false;
		config.buttonLayoutParams = lps;
		return config;
	}

}
