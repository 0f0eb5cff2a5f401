package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

/**
 * Stores the picked hour and minute in the start calendar and shows them on the button. Seconds,
 * milliseconds and the end calendar are left untouched.
 */
public final class FreeTermsTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ClosestFreeTermsFragment f$0;
    public final Button f$1;

    public FreeTermsTimeSetListener(ClosestFreeTermsFragment closestFreeTermsFragment, Button button) {
        this.f$0 = closestFreeTermsFragment;
        this.f$1 = button;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.f$0;
        Button button = this.f$1;
        closestFreeTermsFragment.startCalendar.set(11, hourOfDay);
        closestFreeTermsFragment.startCalendar.set(12, minute);
        closestFreeTermsFragment.setTimeOnButton(button);
    }
}
