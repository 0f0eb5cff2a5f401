/*
 * Applies a picked date to the free-terms fragment's calendars and shows it on the date button
 * passed in at construction. startCalendar must already exist; FreeTermsDateClickListener creates
 * it before opening the dialog.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public final class FreeTermsDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final ClosestFreeTermsFragment fragment;
    public final Button dateButton;

    public FreeTermsDateSetListener(ClosestFreeTermsFragment closestFreeTermsFragment, Button button) {
        this.fragment = closestFreeTermsFragment;
        this.dateButton = button;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        Button button = this.dateButton;
        closestFreeTermsFragment.startCalendar.set(Calendar.YEAR, year);
        closestFreeTermsFragment.startCalendar.set(Calendar.MONTH, month);
        closestFreeTermsFragment.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // endCalendar may be null; when present it gets the same day and keeps its own time.
        if (closestFreeTermsFragment.endCalendar != null) {
            closestFreeTermsFragment.endCalendar.set(Calendar.YEAR, year);
            closestFreeTermsFragment.endCalendar.set(Calendar.MONTH, month);
            closestFreeTermsFragment.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        // Unlike AddVisitDateSetListener, this does not reset the time on startCalendar, so an
        // hour picked earlier stays.
        closestFreeTermsFragment.setDateOnButton(button);
    }
}
