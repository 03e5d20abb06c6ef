package com.belvevia.universalremotecontrol.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.R;

import java.util.ArrayList;

/**
 * Finds a remote page's cells by the command code in their R.id.cell_code tag.
 */
public class ViewHelper {

    /**
     * Every Button at any depth under the group whose code equals the given one.
     */
    public static ArrayList<Button> getButtonByCode(ViewGroup group, String code) {
        return findByCode(group, code, Button.class, new ArrayList<Button>());
    }

    /**
     * Every SeekBar at any depth under the group whose code equals the given one.
     */
    public static ArrayList<SeekBar> getSeekBarByCode(ViewGroup group, String code) {
        return findByCode(group, code, SeekBar.class, new ArrayList<SeekBar>());
    }

    private static <T extends View> ArrayList<T> findByCode(ViewGroup group, String code, Class<T> kind, ArrayList<T> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (kind.isInstance(child) && code.equals(child.getTag(R.id.cell_code))) {
                found.add(kind.cast(child));
            }
            if (child instanceof ViewGroup) {
                findByCode((ViewGroup) child, code, kind, found);
            }
        }
        return found;
    }
}
