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
            int showError = 1;
            calendar.set(1, addVisitFragment.startCalendar.get(1));
            addVisitFragment.endCalendar.set(2, addVisitFragment.startCalendar.get(2));
            addVisitFragment.endCalendar.set(6, addVisitFragment.startCalendar.get(6));
            addVisitFragment.endCalendar.set(13, 0);
            addVisitFragment.endCalendar.set(14, 0);
            boolean laterHour = hourOfDay > addVisitFragment.endCalendar.get(11);
            boolean sameHourLaterMinute = addVisitFragment.endCalendar.get(11) == hourOfDay && minute >= addVisitFragment.endCalendar.get(12);
            if (!laterHour && !sameHourLaterMinute) {
                showError = 0;
            }
            if (showError != 0) {
                Toast.makeText(addVisitFragment.getActivity(), addVisitFragment.getString(R.string.visitEndHourCantBeEarlierThanBegin), 0).show();
                return;
            }
        }
        // Seconds and milliseconds are zeroed so the start holds exactly the chosen minute.
        addVisitFragment.startCalendar.set(11, hourOfDay);
        addVisitFragment.startCalendar.set(12, minute);
        addVisitFragment.startCalendar.set(13, 0);
        addVisitFragment.startCalendar.set(14, 0);
        addVisitFragment.setTimeOnButton(addVisitFragment.visitTimeField);
    }
}
