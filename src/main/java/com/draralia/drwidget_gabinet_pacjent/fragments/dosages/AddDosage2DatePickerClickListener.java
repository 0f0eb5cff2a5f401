/*
 * Shows a date picker for the end date of a dosage and writes each chosen day into the fragment's
 * end-date field as dotted date text. The picker's upper bound is a fixed maximum date. Its lower
 * bound and the day it opens on are read at click time from shared one-element arrays, so it uses
 * whatever calendars sit in slot 0 at that moment. On every day change it parses both the start
 * and end fields back into calendars, recalculates the days text and, when an activity was given,
 * copies both calendars onto the activity's new dosage.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import java.util.Calendar;

public final class AddDosage2DatePickerClickListener implements View.OnClickListener {
    public final AddDosage2Fragment fragment;
    /**
     * One-element holder whose slot 0 is read on every click, so the owner can replace the
     * calendar after this listener is built; slot 0 must be non-null by then.
     */
    public final Calendar[] minDateHolder;
    public final Calendar[] initialDateHolder;
    public final Calendar maxDate;
    public final MainActivity activity;

    public AddDosage2DatePickerClickListener(AddDosage2Fragment fragment, Calendar[] minDateHolder, Calendar[] initialDateHolder, Calendar maxDate, MainActivity activity) {
        this.fragment = fragment;
        this.minDateHolder = minDateHolder;
        this.initialDateHolder = initialDateHolder;
        this.maxDate = maxDate;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final DatePickerDialog datePickerTo = new DatePickerDialog(fragment.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fragment.datePickerDateTo.setText(DateTimeFormat.sdf_date_dot_inv.format(fragment.createCalendarFromDatePicker(view).getTime()));
            }
        }, minDateHolder[0].get(Calendar.YEAR), initialDateHolder[0].get(Calendar.MONTH), initialDateHolder[0].get(Calendar.DAY_OF_MONTH));
        datePickerTo.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        // The lower bound is one second before the stored minimum, e.g. a minimum of 00:00:00 on
        // the 10th becomes 23:59:59 on the 9th.
        datePickerTo.getDatePicker().setMinDate(minDateHolder[0].getTimeInMillis() - 1000L);
        // init sets the displayed year, month and day all from the initial date, replacing the
        // date given to the constructor, and installs the change listener.
        datePickerTo.getDatePicker().init(initialDateHolder[0].get(Calendar.YEAR), initialDateHolder[0].get(Calendar.MONTH), initialDateHolder[0].get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fragment.datePickerDateTo.setText(DateTimeFormat.sdf_date_dot_inv.format(fragment.createCalendarFromDatePicker(view).getTime()));
                // Both calendars are parsed back from the field text rather than taken from the
                // picker, so the start date is whatever the start field shows now.
                Calendar datePickerCalendarToSetter = fragment.createCalendarFromEditTextField(fragment.datePickerDateTo);
                Calendar datePickerCalendarFromSetter = fragment.createCalendarFromEditTextField(fragment.datePickerDateFrom);
                fragment.calculateDaysText(datePickerCalendarFromSetter, datePickerCalendarToSetter);
                // With no activity, only the end field and the days text are updated.
                if (activity != null) {
                    activity.getNewDosage().startDate = datePickerCalendarFromSetter;
                    activity.getNewDosage().endDate = datePickerCalendarToSetter;
                }
            }
        });
        datePickerTo.show();
    }
}
