/*
 * Opens a 24-hour time picker for the free-terms search at startCalendar's hour and minute. The
 * pick goes to the OnTimeSetListener passed in.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.view.View;

import com.weldanor.utils.Utils;

import java.util.Calendar;

public final class FreeTermsTimeClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment fragment;
    public final TimePickerDialog.OnTimeSetListener timeSetListener;

    public FreeTermsTimeClickListener(ClosestFreeTermsFragment closestFreeTermsFragment, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.fragment = closestFreeTermsFragment;
        this.timeSetListener = onTimeSetListener;
    }

    @Override
    public final void onClick(View view) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.timeSetListener;
        Utils.hideKeyboard(view, closestFreeTermsFragment.getActivity());
        // A missing calendar is created at the current moment, so the first dialog shows the
        // current time and FreeTermsTimeSetListener has a calendar to write into.
        if (closestFreeTermsFragment.startCalendar == null) {
            closestFreeTermsFragment.startCalendar = Calendar.getInstance();
        }
        // The final true selects 24-hour mode, so the hour runs from 0 to 23.
        new TimePickerDialog(closestFreeTermsFragment.getActivity(), onTimeSetListener, closestFreeTermsFragment.startCalendar.get(Calendar.HOUR_OF_DAY), closestFreeTermsFragment.startCalendar.get(Calendar.MINUTE), true).show();
    }
}
