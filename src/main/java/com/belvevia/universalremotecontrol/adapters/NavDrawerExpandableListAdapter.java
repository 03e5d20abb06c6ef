/*
 * Feeds an ExpandableListView from a list of lists of NavDrawerItem in which index 0 of each inner
 * list is the group header and the remaining entries are that group's children. Group rows show
 * the header's icon and title plus an expand or collapse arrow, and child rows show the child's
 * icon and title. Every child lookup shifts the child position by one to skip the header, so each
 * inner list must hold at least one item. Both row builders reuse recycled rows through view
 * holders kept in the view tag, and both log their own run time.
 */
package com.belvevia.universalremotecontrol.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvevia.universalremotecontrol.R;
import com.belvevia.universalremotecontrol.data.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Multiplier that spreads group ids apart: group 3 gets id 3000.
     */
    private static final int GROUP_ID = 1000;
    private final Context context;
    private LayoutInflater mInflater;
    /**
     * Outer index is the group position; in each inner list index 0 is the header and later
     * indices are children. The list is kept as passed in, not copied.
     */
    private ArrayList<ArrayList<NavDrawerItem>> items;

    public NavDrawerExpandableListAdapter(Context context, ArrayList<ArrayList<NavDrawerItem>> items) {
        this.context = context;
        this.items = items;
        mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return GROUP_ID * groupPosition;
    }

    /**
     * Caches the group row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolderGroup {
        ImageView imgIcon;
        TextView txtTitle;
        ImageView iconExpand;
        ImageView iconCollapse;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String TAG = "drawer - getGroupView";
        long startnow = System.nanoTime();
        ViewHolderGroup holder;
        // A null convertView means no recycled row is offered, so a new one is inflated and its
        // holder attached with setTag; otherwise the holder stored earlier is read back from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_group, parent, false);

            holder = new ViewHolderGroup();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.iconExpand = (ImageView) convertView.findViewById(R.id.icon_expand);
            holder.iconCollapse = (ImageView) convertView.findViewById(R.id.icon_collapse);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The header is always element 0 of the group's list; an empty inner list throws here.
        NavDrawerItem tempItem = items.get(groupPosition).get(0);

        holder.imgIcon.setImageResource(tempItem.getIcon());


        holder.txtTitle.setText(tempItem.getTitle());

        // An expanded group shows the collapse arrow and a collapsed one the expand arrow.
        if (isExpanded) {
            holder.iconExpand.setVisibility(View.GONE);
            holder.iconCollapse.setVisibility(View.VISIBLE);
        } else {
            holder.iconExpand.setVisibility(View.VISIBLE);
            holder.iconCollapse.setVisibility(View.GONE);
        }

        // Runs after the arrow choice so that a header-only group hides both arrows whatever its
        // expanded state.
        if (getChildrenCount(groupPosition) == 0) {
            holder.iconExpand.setVisibility(View.GONE);
            holder.iconCollapse.setVisibility(View.GONE);
        }

        long endnow = System.nanoTime();
        // The nanoTime difference divided by 1,000,000 gives milliseconds, e.g. 2,500,000 ns logs
        // 2.5 ms.
        Log.d(TAG, "Excution time: " + ((endnow - startnow) / 1000000.0) + " ms end method");

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 is element 1 of the inner list, because element 0 is the header.
        return items.get(groupPosition).get(childPosition + 1);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group position times 1000, plus the child position, minus one: group 2, child 3 gives
        // 2000 + 3 - 1 = 2002.
        return GROUP_ID * groupPosition + childPosition - 1;
    }

    static class ViewHolderChild {
        ImageView imgIcon;
        TextView txtTitle;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header is not a child, so a list of four items gives three children and a
        // header-only list gives zero.
        return items.get(groupPosition).size() - 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String TAG = "drawer - getChildView";
        long startnow = System.nanoTime();
        ViewHolderChild holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);

            holder = new ViewHolderChild();
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }


        // Both title and icon are read at childPosition + 1 to step past the header.
        ArrayList<NavDrawerItem> tempItems = items.get(groupPosition);

        holder.txtTitle.setText(tempItems.get(childPosition + 1).getTitle());
        holder.imgIcon.setImageResource(tempItems.get(childPosition + 1).getIcon());

        long endnow = System.nanoTime();
        Log.d(TAG, "Excution time: " + ((endnow - startnow) / 1000000.0) + " ms end method");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
