/*
 * Shows network search results in a list, one row per SearchResult with its icon, IP address, MAC
 * address, host name and vendor. The adapter keeps its own SearchResult list and overrides
 * getCount and getView to read from it, so rows come from that list and not from ArrayAdapter's
 * own storage. add and clear change that list and then notify the attached view so it redraws.
 */
package com.belvevia.universalremotecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.data.SearchResult;
import com.belvevia.universalremotecontrol.fragments.SearchDeviceFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceListAdapter extends ArrayAdapter<SearchDeviceFragment> {

    private LayoutInflater inflater;
    private List<SearchResult> searchResultItems;
    Context context;

    public SearchDeviceListAdapter(Context context) {
        super(context, R.layout.search_device_item);
        inflater = LayoutInflater.from(context);
        this.context = context;
        searchResultItems = new ArrayList<SearchResult>();
    }

    /**
     * The given list is kept as is, not copied, so the caller's later changes to it appear once
     * the adapter is notified.
     */
    public SearchDeviceListAdapter(Context context, List<SearchResult> searchResultItems) {
        super(context, R.layout.search_device_item);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.searchResultItems = searchResultItems;
    }


    /**
     * Overloads rather than overrides ArrayAdapter.add, since the adapter's element type is
     * SearchDeviceFragment; the superclass's storage is left untouched.
     */
    public void add(SearchResult item) {
        searchResultItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Empties only the adapter's own list, then refreshes the view.
     */
    public void clear() {
        searchResultItems.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return searchResultItems.size();
    }


    /**
     * Returns a copy, so changes made to the result do not reach the adapter.
     */
    public ArrayList<SearchResult> getValues() {
        return new ArrayList<SearchResult>(searchResultItems);
    }

    public static class ViewHolder {
        public ImageView imgIcon;
        public TextView txtFirstLine;
        public TextView txtSecondLine;
        public TextView txtFirstLineRight;
        public TextView txtSecondLineRight;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its holder stored only when no recycled row is offered; a
        // recycled row supplies its holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_device_item, parent,
                    false);

            holder = new ViewHolder();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.txtFirstLine = (TextView) convertView
                    .findViewById(R.id.firstLine);
            holder.txtSecondLine = (TextView) convertView
                    .findViewById(R.id.secondLine);
            holder.txtFirstLineRight = (TextView) convertView
                    .findViewById(R.id.firstLineRight);
            holder.txtSecondLineRight = (TextView) convertView
                    .findViewById(R.id.secondLineRight);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must be below getCount, which is the size of this same list.
        holder.imgIcon.setImageResource(searchResultItems.get(position).getIcon());

        holder.txtFirstLine.setText(searchResultItems.get(position).getIpAddress());
        holder.txtSecondLine.setText(searchResultItems.get(position).getMacAddress());
        holder.txtFirstLineRight.setText(searchResultItems.get(position).getHostName());
        holder.txtSecondLineRight.setText(searchResultItems.get(position).getVendor());

        return convertView;
    }

}
