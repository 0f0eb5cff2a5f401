/*
 * Feeds an ExpandableListView from a map of disease lists. The constructor copies the map's keys
 * into groups, and every position lookup goes through that list, so group order is the key set's
 * iteration order at that moment. Group rows show the key in a stock one-line layout. Child rows
 * show the Disease returned by getChild in a stock two-line layout. Rows passed in by the list are
 * reused, and no child can be selected.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.entity.Disease;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One group per disease category (the map key), one child row per disease.
 */
public class DiseasesAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final HashMap<String, List<Disease>> diseases;
    public final List<String> groups;

    public DiseasesAdapter(Context context, HashMap<String, List<Disease>> diseases) {
        this.context = context;
        this.diseases = diseases;
        // The keys are copied only once, so a key added to the map later gets no group. The lists
        // themselves are still read from the map on each call, so changes to them do show.
        this.groups = new ArrayList<>(diseases.keySet());
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * A failed request without network leaves null in the map; that group shows empty.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The group's key is looked up by position in groups, then its list is read from the map.
        List<Disease> group = diseases.get(groups.get(groupPosition));
        return group == null ? 0 : group.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return diseases.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false. For example, the third
        // child of every group has id 2, so child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            // A new row is inflated only when the list has none to recycle. It is not attached to
            // parent, because the list adds it itself.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(groupPosition));
        return view;
    }

    /**
     * The name on the first line; the ICD-10 code and the date on the second.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        Disease disease = (Disease) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(disease.diseaseName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.format("%s %s", disease.icd10Code, disease.diseaseDate).trim());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
