/*
 * Writes a date picked in the dialog into the add-visit fragment's calendars and refreshes the
 * date field's text through setDateOnButton. It expects startCalendar to exist already, which
 * AddVisitDateClickListener ensures before it shows the dialog.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class AddVisitDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AddVisitFragment fragment;

    public AddVisitDateSetListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        AddVisitFragment addVisitFragment = this.fragment;
        addVisitFragment.startCalendar.set(Calendar.YEAR, year);
        addVisitFragment.startCalendar.set(Calendar.MONTH, month);
        addVisitFragment.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // endCalendar may still be null; when present it takes the new day but keeps its own time
        // of day.
        if (addVisitFragment.endCalendar != null) {
            addVisitFragment.endCalendar.set(Calendar.YEAR, year);
            addVisitFragment.endCalendar.set(Calendar.MONTH, month);
            addVisitFragment.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        // The time on startCalendar is then reset to 00:00:00.000, so picking the 5th leaves
        // startCalendar at midnight at the start of the 5th, whatever hour it held before.
        addVisitFragment.startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        addVisitFragment.startCalendar.set(Calendar.MINUTE, 0);
        addVisitFragment.startCalendar.set(Calendar.SECOND, 0);
        addVisitFragment.startCalendar.set(Calendar.MILLISECOND, 0);
        addVisitFragment.setDateOnButton(addVisitFragment.visitDataField);
    }
}
