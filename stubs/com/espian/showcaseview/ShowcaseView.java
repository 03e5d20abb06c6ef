/*
 * Replacement (stubs/, see README) for the ShowcaseView tutorial library, which is not served: a
 * translucent overlay on the activity's window with a title, a message and, unless noButton, an OK
 * button that removes it. It draws no highlight circle and no gesture.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.Target;

public class ShowcaseView extends RelativeLayout {

    public static final Target NONE = new Target() {
    };

    private static final String PREFS_SHOWCASE = "showcase_internal";

    public static class ConfigOptions {
        public int showcaseId;
        public boolean noButton;
        /** 1: a showcaseId is shown once only. */
        public int shotType;
        public int fadeInDuration;
        public int fadeOutDuration;
        /** Whether the overlay takes the touches meant for the screen below it. */
        public boolean block;
        public boolean hideOnClickOutside;
        public RelativeLayout.LayoutParams buttonLayoutParams;
    }

    private ShowcaseView(Activity activity, int titleRes, int messageRes, ConfigOptions options) {
        super(activity);
        setId(R.id.showcase_view);
        setBackgroundColor(0xCC000000);
        setClickable(options.block);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.addView(text(activity, titleRes, 24));
        texts.addView(text(activity, messageRes, 16));
        LayoutParams center = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(texts, center);

        if (!options.noButton) {
            Button button = new Button(activity);
            button.setText(android.R.string.ok);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            addView(button, options.buttonLayoutParams);
        }
    }

    /**
     * Adds the overlay to the activity's window, unless a shotType 1 overlay with this showcaseId
     * was shown before; the returned view is then left out of the window.
     */
    public static ShowcaseView insertShowcaseView(Target target, Activity activity, int titleRes, int messageRes,
                                                  ConfigOptions options) {
        ShowcaseView view = new ShowcaseView(activity, titleRes, messageRes, options);
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_SHOWCASE, Context.MODE_PRIVATE);
        String key = "hasShot" + options.showcaseId;
        if (options.shotType == 1) {
            if (prefs.getBoolean(key, false)) {
                return view;
            }
            prefs.edit().putBoolean(key, true).commit();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
        return view;
    }

    public void animateGesture(float startX, float startY, float endX, float endY, boolean absoluteCoordinates) {
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setScaleMultiplier(float scaleMultiplier) {
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private static TextView text(Context context, int res, int size) {
        TextView view = new TextView(context);
        view.setText(res);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(32, 16, 32, 16);
        return view;
    }
}
