/*
 * Feeds a ListView with rows for visits or free appointment terms and groups those rows into
 * alphabetical sections for fast scrolling. setData copies the given list, rebuilds the items and
 * sections lists from the first letter of each patient name, toggles an optional empty-state view
 * and notifies observers. getView fills one row per position from the Visit and the department
 * lookup in Globals, and attaches a click listener bound to that visit. The SectionIndexer methods
 * read the items and sections lists that setData keeps in step with visitsData.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Department;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitAdapter extends BaseAdapter implements SectionIndexer, AdapterView.OnItemSelectedListener, Serializable {
    /**
     * A separate list that setData clears and refills, so later changes to the source list show
     * only after setData is called again.
     */
    public final ArrayList<Visit> visitsData = new ArrayList<>();
    public final Globals globals;
    public NavigateActivity activity;
    public int oldVisitId;
    /**
     * Selects the free_term_row layout with a department address instead of the visit row with
     * status text and a colored background.
     */
    public boolean forFreeTerms;
    public boolean edit;

    // Support for displaying sections
    public final List<Item> items = new ArrayList<>();
    /**
     * Each Section records the position where its letter first appears; items has one entry per
     * visit giving its section index.
     */
    public final List<Section> sections = new ArrayList<>();


    public VisitAdapter(NavigateActivity viewActivity, Globals globals, boolean forFreeTerms, boolean edit) {
        this.activity = viewActivity;
        this.globals = globals;
        this.forFreeTerms = forFreeTerms;
        this.edit = edit;
        // emptyListView and list are still null here, so this first call never toggles visibility.
        setData(globals.plannedVisits);
    }

    public int getCount() {
        return visitsData.size();
    }

    public Object getItem(int position) {
        return visitsData.get(position);
    }

    public long getItemId(int position) {
        if(visitsData.get(position) == null)
            return 0;
        return visitsData.get(position).visitId;
    }

    public int getPositionForSection(int sectionIndex) {
        // An index past the last section is returned as the position itself rather than throwing.
        if (sections.size() <= sectionIndex)
            return sectionIndex;
        return sections.get(sectionIndex).startPosition;
    }

    public int getSectionForPosition(int position) {
        if (items.size() <= position)
            return position;
        return items.get(position).sectionNumber;
    }

    public Object[] getSections() {
        return sections.toArray();
    }

    @SuppressLint("InflateParams")
    public View getView(int index, android.view.View cachedView, ViewGroup parent) {
        View rowView;
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(forFreeTerms) {
            rowView = mInflater.inflate(R.layout.free_term_row, null);
        } else {
            rowView = mInflater.inflate(R.layout.visit_for_list, null);
        }

        LinearLayout visitDetailsRow = rowView.findViewById(R.id.visitDetailsRow);
        TextView doctorNameT = rowView.findViewById(R.id.VisitDoctorSurnameAndName);
        TextView visitTimeT = rowView.findViewById(R.id.VisitTime);
        TextView visitDateT = rowView.findViewById(R.id.VisitDateV);
        TextView officeT = rowView.findViewById(R.id.VisitOffice);

        Visit visit = visitsData.get(index);
        if(visit != null) {
            if(!forFreeTerms) {
                // Only visit rows get a background: green when the visit is marked actual, gray
                // otherwise.
                if(visit.actual == true) {
                    visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_green));
                } else {
                    visitDetailsRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.visit_gray));
                }
            }

            if(visit.doctorName != null)
                doctorNameT.setText(visit.doctorName);

            String timeFrom;

            // Times longer than seven characters are cut to hours and minutes, e.g. "08:30:00"
            // becomes "08:30"; a shorter one such as "08:30" is shown unchanged.
            if(visit.timeFrom.length() > 7) {
                timeFrom = visit.timeFrom.substring(0, 5);
            } else {
                timeFrom = visit.timeFrom;
            }

            if(visit.timeTo.length() > 7)
                visitTimeT.setText(String.format("%s - %s", timeFrom, visit.timeTo.substring(0, 5)));
            else
                visitTimeT.setText(String.format("%s - %s", timeFrom, visit.timeTo));

            // A department missing from globals.departments (reloaded at each login) leaves the
            // office empty.
            if(visit.departmentId > 0 && globals.departments.get(visit.departmentId) != null)
                officeT.setText(globals.departments.get(visit.departmentId).toString());

            visitDateT.setText(visit.date);

            // One listener bound to this visit is shared by the row and its text views, so a tap
            // on any of them reaches the same handler.
            VisitItemClickListener visitItemClickListener = new VisitItemClickListener(this, visit);

            // List item
            rowView.setOnClickListener(visitItemClickListener);
            doctorNameT.setOnClickListener(visitItemClickListener);
            visitTimeT.setOnClickListener(visitItemClickListener);
            officeT.setOnClickListener(visitItemClickListener);

            if(forFreeTerms) {
                Department department = globals.departments.get(visit.departmentId);
                TextView addressT = rowView.findViewById(R.id.VisitAddress);
                if(department != null) {
                    addressT.setText(String.format("%s, %s, tel: %s", department.city, department.street, department.telephone));
                    // For free terms the office text set above is replaced by the department name,
                    // and both fields are cleared when the department is not found.
                    officeT.setText(department.name);
                } else {
                    addressT.setText("");
                    officeT.setText("");
                }
            } else {
                TextView statusT = rowView.findViewById(R.id.VisitStatus);
                if(visit.state != null)
                    statusT.setText(visit.state);
                statusT.setOnClickListener(visitItemClickListener);
            }
        }

        return rowView;
    }

    public void setData(ArrayList<Visit> data) {
        visitsData.clear();
        items.clear();
        sections.clear();
        if (data != null) {
            visitsData.addAll(data);
        }

        String prev_section = null;
        for (int i = 0; i < visitsData.size(); i++) {
            Item item = new Item();
            String current_section;

            // Null visits and visits without a patient fall into the empty-string section.
            if(visitsData.get(i) != null)
                if(visitsData.get(i).patient != null) {
                    item.name = String.valueOf(visitsData.get(i).patient.name);
                    current_section = item.name.substring(0,1).toUpperCase();
                } else {
                    item.name = "";
                    current_section = "";
                }
            else {
                item.name = "";
                current_section = "";
            }

            // A new section starts whenever the first letter changes
            if (!current_section.equals(prev_section)) {
                // Only consecutive runs merge: Anna, Adam, Bartek give section A at 0 and B at 2,
                // while Anna, Bartek, Alan give three sections. The first item always opens one,
                // since prev_section starts as null.
                Section section = new Section();
                section.header = current_section;
                section.startPosition = i;
                sections.add(section);
                prev_section = current_section;
            }

            // Each item points at the most recently opened section, e.g. 1 for Bartek above.
            item.sectionNumber = sections.size() - 1;
            items.add(item);
        }

        // The toggle runs only once emptyListView is set, and list must then be set too; the empty
        // view shows when no visits were loaded.
        if (getCount() == 0 && this.emptyListView != null) {
            this.emptyListView.setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        } else if(this.emptyListView != null){
            this.emptyListView.setVisibility(View.GONE);
            this.list.setVisibility(View.VISIBLE);
        }

        this.notifyDataSetChanged();
    }

    public View emptyListView = null;
    public ListView list = null;

    public class Item {
        public String name;
        public int sectionNumber;
    }

    public class Section {
        public int startPosition;
        public String header;

        @Override
        public String toString() {
            // The header letter is what the array from getSections shows for each section.
            return header;
        }
    }

    /**
     * Selection events are ignored; taps go to the per-row click listeners instead.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {}

    public void onNothingSelected(AdapterView<?> parent) {}

}
