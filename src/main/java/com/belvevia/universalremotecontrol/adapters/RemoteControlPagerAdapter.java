/*
 * Builds each ViewPager page at runtime from MainActivity.userPages, one page per Page, as a
 * vertical stack of weighted horizontal rows whose cells become buttons, image buttons, sliders or
 * labels according to their RemoteCellType. Interactive cells carry their type and code in view
 * tags under R.id.cell_type and R.id.cell_code, and a single RemotePageListeners per page receives
 * their clicks and slider changes. Each page's root view is itself the key object the pager
 * tracks, and because getItemPosition answers POSITION_NONE, a data-set change makes the pager
 * drop and rebuild every page.
 */
package com.belvevia.universalremotecontrol.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belvevia.universalremotecontrol.MainActivity;
import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.RemotePageListeners;
import com.belvevia.universalremotecontrol.data.Column;
import com.belvevia.universalremotecontrol.data.Page;
import com.belvevia.universalremotecontrol.enums.RemoteCellType;

import java.util.Locale;

public class RemoteControlPagerAdapter extends PagerAdapter {

    private static final String TAG = "RemoteControlPagerAdapter";
    /**
     * Handed to each page's RemotePageListeners; the page count and titles come from the static
     * MainActivity.userPages instead.
     */
    private final MainActivity activity;
    /**
     * Prefix of each page root's tag; the page at position 2 is tagged "RemotePageNumber2".
     */
    public static final String REMOTE_PAGE_NUMBER_TAG = "RemotePageNumber";

    public RemoteControlPagerAdapter(MainActivity activity) {
        this.activity = activity;
    }

    public void destroyItem(View collection, int position) {
        // Do nothing
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
        // The key object is the root view returned by instantiateItem, so it can be removed from
        // the pager directly.
        View view = (View) o;
        ((ViewPager) collection).removeView(view);
    }

    @Override
    public int getCount() {
        return MainActivity.userPages.size();
    }

    /**
     * Every page is built again after a change of userPages, so no page keeps a removed device.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie within userPages, which also sets getCount.
        Page page = MainActivity.userPages.get(position);
        return page.getName();
    }

    @Override
    public Object instantiateItem(View container, int position) {

        View root = createView(container, position);

        root.setTag(REMOTE_PAGE_NUMBER_TAG + position);

        ((ViewPager) container).addView(root);
        // The page view is returned as its own key, which is what isViewFromObject relies on.
        return root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    private View createView(View container, int position) {

        long startnow = System.nanoTime();

        Context context = container.getContext();

        // Every row and cell is added with these weight-1.0 params, so rows split the page height
        // equally and cells split each row's width equally.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);

        LinearLayout table = new LinearLayout(context);

        table.setOrientation(LinearLayout.VERTICAL);
        // With no pages the empty vertical layout is returned at once, without the timing log.
        if (MainActivity.userPages.size() > 0) {
            Page page = MainActivity.userPages.get(position);

            // One listener instance serves every control on this page, so it reads the tags to
            // tell the controls apart.
            RemotePageListeners remotePageListeners = new RemotePageListeners(activity, page);

            for (int r = 0; r < page.getRows().size(); r++) {

                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);

                for (int c = 0; c < page.getRow(r).getColumns().size(); c++) {
                    Column cell = page.getRow(r).getColumn(c);
                    RemoteCellType cellType = cell.getType();
                    // Cells are matched by a chain of type checks; a type that no branch names
                    // adds no view, leaving that row one slot shorter.
                    if (cellType == RemoteCellType.BUTTON) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());
                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);

                    } else if (cellType == RemoteCellType.IMAGE_BUTTON) {
                        ImageButton imgbtn = new ImageButton(context);

                        imgbtn.setTag(R.id.cell_type, cellType);
                        imgbtn.setTag(R.id.cell_code, cell.getCode());

                        // The drawable is looked up by the cell's name in
                        // MainActivity.packageName; getIdentifier returns 0 when no drawable has
                        // that name.
                        imgbtn.setImageResource(context.getResources().getIdentifier(cell.getName(), "drawable", MainActivity.packageName));
                        imgbtn.setOnClickListener(remotePageListeners);
                        row.addView(imgbtn, rowLayoutParams);

                    } else if (cellType == RemoteCellType.SLIDER) {
                        SeekBar slider = new SeekBar(context);
                        slider.setOnSeekBarChangeListener(remotePageListeners);

                        String code = cell.getCode();
                        // The maximum is the number after the first hyphen in the code, e.g.
                        // "A-100" gives 100; with no hyphen indexOf returns -1, so the whole code
                        // is parsed, and text that is not an integer throws NumberFormatException.
                        slider.setMax(Integer.parseInt(code.substring(code.indexOf("-") + 1)));
                        // Only the code tag is set on the slider, not the type tag.
                        slider.setTag(R.id.cell_code, cell.getCode());

                        // A non-clickable button serves as the caption and is placed before the
                        // slider, so a slider cell fills two weighted slots in its row.
                        Button caption = new Button(context);
                        caption.setText(cell.getName().toUpperCase(Locale.getDefault()));
                        caption.setClickable(false);

                        row.addView(caption, rowLayoutParams);
                        row.addView(slider, rowLayoutParams);
                    } else if (cellType == RemoteCellType.NUMBER_DIALOG) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());

                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.TEXT_DIALOG) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());

                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.MACRO) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        // For macros the code tag holds the cell name rather than its code.
                        btn.setTag(R.id.cell_code, cell.getName());
                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.LABEL) {
                        // Labels get no tags and no listener; the button is used only for its
                        // look.
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setClickable(false);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.LED_BUTTON) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());
                        // setOnClickListener on the next line makes the view clickable again, so
                        // the listener still receives clicks from this button.
                        btn.setClickable(false);
                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.ANALOG_BYTTON) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());
                        // No listener is attached, so this button reports no clicks; it only shows
                        // the name on the analog-button background.
                        btn.setClickable(false);
                        btn.setBackgroundResource(R.drawable.remote_analog_button);
                        row.addView(btn, rowLayoutParams);
                    } else if (cellType == RemoteCellType.INTERNET_BUTTON) {
                        Button btn = new Button(context);
                        btn.setText(cell.getName());
                        btn.setTag(R.id.cell_type, cellType);
                        btn.setTag(R.id.cell_code, cell.getCode());

                        btn.setOnClickListener(remotePageListeners);
                        row.addView(btn, rowLayoutParams);
                    }
                }

                table.addView(row, rowLayoutParams);
            }

            long endnow = System.nanoTime();
            // Elapsed nanoseconds divided by 1,000,000 give milliseconds.
            Log.d(TAG, "Excution time: " + ((endnow - startnow) / 1000000.0) + " ms end method");

            return table;
        } else {
            return table;
        }
    }
}
