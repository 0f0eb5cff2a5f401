package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

/**
 * Writes the picked date, with a zero-based month, into the start calendar and into the end
 * calendar when set, then shows it on the button. The time of day is kept.
 */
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
        closestFreeTermsFragment.startCalendar.set(1, year);
        closestFreeTermsFragment.startCalendar.set(2, month);
        closestFreeTermsFragment.startCalendar.set(5, dayOfMonth);
        if (closestFreeTermsFragment.endCalendar != null) {
            closestFreeTermsFragment.endCalendar.set(1, year);
            closestFreeTermsFragment.endCalendar.set(2, month);
            closestFreeTermsFragment.endCalendar.set(5, dayOfMonth);
        }
        closestFreeTermsFragment.setDateOnButton(button);
    }
}
