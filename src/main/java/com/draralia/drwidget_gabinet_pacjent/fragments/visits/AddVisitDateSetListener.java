package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Stores the picked date in the start calendar, and in the end calendar when one exists, so both
 * fall on the same day.
 */
public final class AddVisitDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddVisitFragment fragment;

    public AddVisitDateSetListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        AddVisitFragment addVisitFragment = this.fragment;
        addVisitFragment.startCalendar.set(1, year);
        addVisitFragment.startCalendar.set(2, month);
        addVisitFragment.startCalendar.set(5, dayOfMonth);
        if (addVisitFragment.endCalendar != null) {
            addVisitFragment.endCalendar.set(1, year);
            addVisitFragment.endCalendar.set(2, month);
            addVisitFragment.endCalendar.set(5, dayOfMonth);
        }
        // The start time of day is reset to 00:00:00.000. Any time chosen before the date is lost
        // from the calendar.
        addVisitFragment.startCalendar.set(11, 0);
        addVisitFragment.startCalendar.set(12, 0);
        addVisitFragment.startCalendar.set(13, 0);
        addVisitFragment.startCalendar.set(14, 0);
        addVisitFragment.setDateOnButton(addVisitFragment.visitDataField);
    }
}
