/*
 * Shows a date picker for the start date of a dosage, with the upper bound capped at a fixed
 * maximum. In editing mode it first makes sure the activity's edited dosage has both dates: a
 * missing start becomes now and a missing end becomes six days ahead. It then mirrors those dates
 * into shared one-element holders and uses the start as the picker's lower bound. Outside editing,
 * the lower bound is the initial date minus one second and the start holder must already be filled
 * by the owner. Every day change rewrites the start field, recalculates the days text from both
 * fields and, when an activity was given, stores both calendars on its new dosage.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;

import java.util.Calendar;

public final class AddDosage2EditDatePickerClickListener implements View.OnClickListener {
    public final AddDosage2Fragment fragment;
    /**
     * Supplies the date passed to the dialog constructor and, outside editing, the lower bound.
     */
    public final Calendar initialDate;
    public final Calendar maxDate;
    public final boolean editing;
    /**
     * Shared slots with the owner: the editing branch fills both before the picker is initialised,
     * while the other branch only reads slot 0 of the start holder.
     */
    public final Calendar[] startDateHolder;
    public final Calendar[] endDateHolder;
    public final MainActivity activity;

    public AddDosage2EditDatePickerClickListener(AddDosage2Fragment fragment, Calendar initialDate, Calendar maxDate, boolean editing, Calendar[] startDateHolder, Calendar[] endDateHolder, MainActivity activity) {
        this.fragment = fragment;
        this.initialDate = initialDate;
        this.maxDate = maxDate;
        this.editing = editing;
        this.startDateHolder = startDateHolder;
        this.endDateHolder = endDateHolder;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DatePickerDialog datePickerFrom = new DatePickerDialog(fragment.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fragment.datePickerDateFrom.setText(DateTimeFormat.sdf_date_dot_inv.format(fragment.createCalendarFromDatePicker(view).getTime()));
            }
        }, initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH));
        datePickerFrom.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        if (editing) {
            // Requires the fragment to be attached to a MainActivity whose editDosage is set;
            // otherwise reading editDosage throws a NullPointerException.
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            Dosage editedDosage = mainActivity.editDosage;
            // The default is written back into the edited dosage, so the holder and the dosage
            // share one calendar object.
            if (editedDosage.startDate == null) {
                editedDosage.startDate = Calendar.getInstance();
            }
            startDateHolder[0] = editedDosage.startDate;
            // A missing end date defaults to six days after now, e.g. a click on the 10th gives
            // the 16th, a seven-day span counting both ends.
            if (editedDosage.endDate == null) {
                endDateHolder[0] = Calendar.getInstance();
                endDateHolder[0].add(Calendar.DAY_OF_YEAR, 6);
                editedDosage.endDate = endDateHolder[0];
            }
            // Runs in both cases, so after this line the end holder always refers to the edited
            // dosage's end calendar.
            endDateHolder[0] = editedDosage.endDate;
            // There is no one-second allowance here, so the stored start, including its time of
            // day, is the earliest selectable moment.
            datePickerFrom.getDatePicker().setMinDate(startDateHolder[0].getTimeInMillis());
        } else {
            datePickerFrom.getDatePicker().setMinDate(initialDate.getTimeInMillis() - 1000L);
        }

        // Opens on the start holder's day rather than initialDate, so in editing mode the dosage's
        // own start date is shown.
        datePickerFrom.getDatePicker().init(startDateHolder[0].get(Calendar.YEAR), startDateHolder[0].get(Calendar.MONTH), startDateHolder[0].get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fragment.datePickerDateFrom.setText(DateTimeFormat.sdf_date_dot_inv.format(fragment.createCalendarFromDatePicker(view).getTime()));
                // Both fields are parsed from their text, so the end date used here is whatever
                // the end field currently shows.
                Calendar datePickerCalendarToSetter = fragment.createCalendarFromEditTextField(fragment.datePickerDateTo);
                Calendar datePickerCalendarFromSetter = fragment.createCalendarFromEditTextField(fragment.datePickerDateFrom);
                fragment.calculateDaysText(datePickerCalendarFromSetter, datePickerCalendarToSetter);
                if (activity != null) {
                    activity.getNewDosage().startDate = datePickerCalendarFromSetter;
                    activity.getNewDosage().endDate = datePickerCalendarToSetter;
                }
            }
        });
        datePickerFrom.show();
    }
}
