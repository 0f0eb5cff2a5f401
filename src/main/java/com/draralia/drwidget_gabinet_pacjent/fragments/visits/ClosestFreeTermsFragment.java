/*
 * Lets the patient pick a date and time from which to search free visit terms, and shows the
 * results in a list backed by an adapter shared through Globals. onCreate copies the doctor,
 * department, old visit and specialty arguments into a Visit. onCreateView wires picker dialogs
 * that write into startCalendar and then, through setDateOnButton and setTimeOnButton, into
 * visit.date and visit.timeFrom. The search button hands this fragment, both picker buttons and
 * the no-results layout to FreeTermsSearchClickListener. searchAgain and onBackPressed switch from
 * the results layout back to the search form, and cancel returns to the first navigation level.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ClosestFreeTermsFragment extends BaseFragment {
    /**
     * Picked search start, which both picker listeners change before refreshing the buttons. It is
     * created and rounded only when null in onCreateView, so a recreated view keeps the earlier
     * choice while this fragment instance lives.
     */
    public Calendar startCalendar;
    public Calendar endCalendar;
    public Globals globals;
    public LinearLayout searchTermsLayout;
    public VisitAdapter adapter;
    public RelativeLayout resultsLayout;
    public TextView addVisitTitle;

    /**
     * Search criteria: onCreate fills the ids and specialties from the arguments, and the button
     * setters fill date and timeFrom from startCalendar.
     */
    public Visit visit;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    public static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm", Utils.PL);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Each creation starts from a new Visit, and any missing argument key leaves that Visit
        // field at its default.
        visit = new Visit();
        if (getArguments() != null) {
            if (getArguments().containsKey("DOCTOR_ID")) {
                visit.doctorId = getArguments().getInt("DOCTOR_ID");
            }
            if (getArguments().containsKey("DEPARTMENT_ID")) {
                visit.departmentId = getArguments().getInt("DEPARTMENT_ID");
            }
            if (getArguments().containsKey("OLD_VISIT_ID")) {
                visit.visitId = getArguments().getInt("OLD_VISIT_ID");
            }
            if (getArguments().containsKey("DOCTOR_SPECS")) {
                visit.doctorSpec = getArguments().getIntegerArrayList("DOCTOR_SPECS");
            }
            if (getArguments().containsKey("VISIT_SPEC")) {
                visit.visitSpec = getArguments().getParcelable("VISIT_SPEC");
            }
        }
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }

        // The free-terms adapter lives in Globals, so it is built once and reused by later
        // instances of this fragment; a reused one only gets edit set back to true. onResume
        // repeats this step and sets the adapter field again.
        if (globals.visitAdapterForFreeTerms == null) {
            globals.visitAdapterForFreeTerms = new VisitAdapter((NavigateActivity) getActivity(), globals, true, true);
        } else {
            globals.visitAdapterForFreeTerms.edit = true;
        }
        adapter = globals.visitAdapterForFreeTerms;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.check_free_terms, container, false);

        Button dateButton = v.findViewById(R.id.visitDataField);
        Button hourButton = v.findViewById(R.id.visitTimeField);

        Button addVisitButton = v.findViewById(R.id.addVisitButton);
        Button addCancelVisitButton = v.findViewById(R.id.addCancelVisitButton);
        addVisitTitle = v.findViewById(R.id.addVisitTitle);
        searchTermsLayout = v.findViewById(R.id.searchTermsLayout);
        resultsLayout = v.findViewById(R.id.resultsLayout);
        ListView listView = v.findViewById(R.id.visitResults);
        // The list is bound to the shared adapter, so results written into it appear here and
        // searchAgain can clear them.
        listView.setAdapter(adapter);
        Button searchAgainButton = v.findViewById(R.id.searchAgainButton);
        LinearLayout noResultsLayout = v.findViewById(R.id.noResultsLayout);

        searchAgainButton.setOnClickListener(v1 -> searchAgain(searchTermsLayout));

        addCancelVisitButton.setOnClickListener(v1 -> {
            if (getActivity() != null) {
                ((NavigateActivity) getActivity()).backToLevel(NavigationLevel.FIRST);
            }
        }
        );

        // The search itself runs in FreeTermsSearchClickListener, which receives this fragment,
        // both picker buttons and the no-results layout.
        addVisitButton.setOnClickListener(new FreeTermsSearchClickListener(this, dateButton, hourButton, noResultsLayout));

        // Only the date fields of startCalendar change, so the chosen hour and minute stay; the
        // button and visit.date are then rewritten.
        DatePickerDialog.OnDateSetListener onDateSetListener = (dialog, year, monthOfYear, dayOfMonth) -> {
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDateOnButton(dateButton);
        };

        dateButton.setOnClickListener(v1 -> {
            if (getActivity() != null) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), onDateSetListener,
                        startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));
                // Days before today cannot be chosen; the limit is the current instant minus one
                // second.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        TimePickerDialog.OnTimeSetListener onTimeSetListener = (dialog, hourOfDay, minute) -> {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            setTimeOnButton(hourButton);
        };
        hourButton.setOnClickListener(v1 -> {
            if (getActivity() != null) {
                // The dialog opens on startCalendar's current hour and minute, and uses the
                // 24-hour view only when the default locale equals Utils.PL.
                new TimePickerDialog(getActivity(), onTimeSetListener, startCalendar.get(Calendar.HOUR_OF_DAY),
                        startCalendar.get(Calendar.MINUTE), Utils.PL.equals(Locale.getDefault())).show();
            }
        });

        // Move the start time forward to a quarter-hour boundary
        if (startCalendar == null) {
            // Rounding runs only for a new calendar, so a time chosen earlier is not moved again.
            startCalendar = Calendar.getInstance();
            int min = startCalendar.get(Calendar.MINUTE);
            // Minutes 1-14 become 15, 16-29 become 30 and 31-44 become 45, so 10:07 gives 10:15.
            // Every other minute, including exactly 0, 15, 30 and 45, falls to the last branch.
            if (min > 0 && min < 15) {
                startCalendar.set(Calendar.MINUTE, 15);
            } else if (min > 15 && min < 30) {
                startCalendar.set(Calendar.MINUTE, 30);
            } else if (min > 30 && min < 45) {
                startCalendar.set(Calendar.MINUTE, 45);
            } else {
                // Moves to the next full hour, so 10:52 or 10:30 gives 11:00; at hour 23 the
                // lenient Calendar rolls over to midnight of the next day. Seconds and
                // milliseconds keep their current values.
                startCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY) + 1);
                startCalendar.set(Calendar.MINUTE, 0);
            }
        }
        // Filling the buttons here also writes the initial date and time into visit, so a search
        // made without touching the pickers still has both.
        setDateOnButton(dateButton);
        setTimeOnButton(hourButton);

        return v;
    }

    @Override
    public void onBackPressed() {
        // While results are shown, back returns to the search form instead of leaving the screen.
        if (resultsLayout != null && resultsLayout.getVisibility() == View.VISIBLE) {
            searchAgain(searchTermsLayout);
        } else {
            if (getActivity() != null) {
                ((NavigateActivity) getActivity()).backToLevel(NavigationLevel.FIRST);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (globals == null && getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        if (getActivity() != null) {
            NavigateActivity activity = (NavigateActivity) getActivity();
            activity.showNavigationAsArrow(!Utils.isTablet(getActivity()));
        }
        if (globals.visitAdapterForFreeTerms == null) {
            globals.visitAdapterForFreeTerms = new VisitAdapter((NavigateActivity) getActivity(), globals, true, true);
        } else {
            globals.visitAdapterForFreeTerms.edit = true;
        }
        adapter = globals.visitAdapterForFreeTerms;
    }

    /**
     * Writes the "yyyy-MM-dd" date to the button and visit.date; setTimeOnButton writes the "HH:mm"
     * time to visit.timeFrom.
     */
    public final void setDateOnButton(Button b) {
        String myFormat = "%s";
        String format = String.format(myFormat, DATE_FORMAT.format(startCalendar.getTime()));
        visit.date = format;
        b.setText(format);
        b.setBackgroundResource(R.drawable.add_visit_text_selected);
    }

    public final void setTimeOnButton(Button b) {
        String myFormat = "%s";
        // The "%s" format passes the text through unchanged, so 09:05 stays 09:05 both on the
        // button and in visit.timeFrom.
        String format = String.format(myFormat, HOUR_FORMAT.format(startCalendar.getTime()));
        visit.timeFrom = format;
        b.setText(format);
        b.setBackgroundResource(R.drawable.add_visit_text_selected);
    }

    public final void searchAgain(LinearLayout searchTermsLayout) {
        searchTermsLayout.setVisibility(View.VISIBLE);
        resultsLayout.setVisibility(View.GONE);
        // Emptying the shared adapter keeps old results from showing when the results layout
        // appears again.
        adapter.setData(new ArrayList<>());
        addVisitTitle.setText(R.string.searchFreeTerm);
    }
}
