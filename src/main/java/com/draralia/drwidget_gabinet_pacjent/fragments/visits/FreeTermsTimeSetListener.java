/*
 * Stores a picked hour and minute on the free-terms fragment's startCalendar and shows the time on
 * the hour button passed in.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

public final class FreeTermsTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ClosestFreeTermsFragment fragment;
    public final Button hourButton;

    public FreeTermsTimeSetListener(ClosestFreeTermsFragment closestFreeTermsFragment, Button button) {
        this.fragment = closestFreeTermsFragment;
        this.hourButton = button;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        Button button = this.hourButton;
        // Only startCalendar's hour and minute change. endCalendar, if it exists, keeps its time,
        // and the seconds stay as they were.
        closestFreeTermsFragment.startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        closestFreeTermsFragment.startCalendar.set(Calendar.MINUTE, minute);
        closestFreeTermsFragment.setTimeOnButton(button);
    }
}
