/*
 * Checks a time picked in the add-visit dialog against the visit's end time, then writes it into
 * the fragment's shared startCalendar and refreshes the time field. startCalendar is read without
 * a null check, so it relies on AddVisitTimeClickListener creating it before the dialog can call
 * back.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.Calendar;

/**
 * Stores the picked hour and minute in the start calendar. When an end calendar exists, the pick
 * is first checked against it, and a failed check shows a message and stores nothing.
 */
public final class AddVisitTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final AddVisitFragment fragment;

    public AddVisitTimeSetListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        AddVisitFragment addVisitFragment = this.fragment;
        if (addVisitFragment.endCalendar != null) {
            Calendar calendar = addVisitFragment.endCalendar;
            // Stays 1, meaning show the message, unless the pick is strictly earlier than the end
            // time.
            int showError = 1;
            // The end is moved onto the start's date before the check, so this change remains even
            // when the pick is rejected.
            calendar.set(Calendar.YEAR, addVisitFragment.startCalendar.get(Calendar.YEAR));
            addVisitFragment.endCalendar.set(Calendar.MONTH, addVisitFragment.startCalendar.get(Calendar.MONTH));
            addVisitFragment.endCalendar.set(Calendar.DAY_OF_YEAR, addVisitFragment.startCalendar.get(Calendar.DAY_OF_YEAR));
            addVisitFragment.endCalendar.set(Calendar.SECOND, 0);
            addVisitFragment.endCalendar.set(Calendar.MILLISECOND, 0);
            // Only hour and minute are compared. With the end at 10:30, picking 10:30 or 11:00 is
            // rejected, and picking 10:29 is accepted.
            boolean laterHour = hourOfDay > addVisitFragment.endCalendar.get(Calendar.HOUR_OF_DAY);
            boolean sameHourLaterMinute = addVisitFragment.endCalendar.get(Calendar.HOUR_OF_DAY) == hourOfDay && minute >= addVisitFragment.endCalendar.get(Calendar.MINUTE);
            if (!laterHour && !sameHourLaterMinute) {
                showError = 0;
            }
            if (showError != 0) {
                Toast.makeText(addVisitFragment.getActivity(), addVisitFragment.getString(R.string.visitEndHourCantBeEarlierThanBegin), Toast.LENGTH_SHORT).show();
                // Returning here leaves startCalendar and the time field unchanged.
                return;
            }
        }
        // Seconds and milliseconds are zeroed so the start holds exactly the chosen minute.
        addVisitFragment.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        addVisitFragment.startCalendar.set(Calendar.MINUTE, minute);
        addVisitFragment.startCalendar.set(Calendar.SECOND, 0);
        addVisitFragment.startCalendar.set(Calendar.MILLISECOND, 0);
        // Redraws the time field from the updated startCalendar.
        addVisitFragment.setTimeOnButton(addVisitFragment.visitTimeField);
    }
}
