/*
 * Opens a 24-hour time picker for the add-visit form at startCalendar's hour and minute. The pick
 * goes to the OnTimeSetListener given at construction.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import com.weldanor.utils.Utils;

import java.util.Calendar;

public final class AddVisitTimeClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;
    public final TimePickerDialog.OnTimeSetListener timeSetListener;

    public AddVisitTimeClickListener(AddVisitFragment addVisitFragment, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.fragment = addVisitFragment;
        this.timeSetListener = onTimeSetListener;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.timeSetListener;
        Utils.hideKeyboard(view, addVisitFragment.getActivity());
        // A missing calendar is created at the current moment, so the first dialog shows the
        // current time. After a date pick it shows 00:00, because AddVisitDateSetListener has
        // zeroed the time.
        if (addVisitFragment.startCalendar == null) {
            addVisitFragment.startCalendar = Calendar.getInstance();
        }
        Context activity = addVisitFragment.getActivity();
        Calendar calendar = addVisitFragment.startCalendar;
        // The final true selects 24-hour mode.
        new TimePickerDialog(activity, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }
}
