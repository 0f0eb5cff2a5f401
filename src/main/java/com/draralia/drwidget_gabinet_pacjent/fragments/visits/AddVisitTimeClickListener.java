package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import com.weldanor.utils.Utils;

import java.util.Calendar;

/**
 * Opens a 24-hour time picker for the visit, starting from the stored start time, or from the
 * current time when none is set.
 */
public final class AddVisitTimeClickListener implements View.OnClickListener {
    public final AddVisitFragment f$0;
    public final TimePickerDialog.OnTimeSetListener f$1;

    public AddVisitTimeClickListener(AddVisitFragment addVisitFragment, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.f$0 = addVisitFragment;
        this.f$1 = onTimeSetListener;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.f$0;
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.f$1;
        Utils.hideKeyboard(view, addVisitFragment.getActivity());
        if (addVisitFragment.startCalendar == null) {
            addVisitFragment.startCalendar = Calendar.getInstance();
        }
        Context activity = addVisitFragment.getActivity();
        Calendar calendar = addVisitFragment.startCalendar;
        // Field 11 is hour of day (0–23) and field 12 is minute. The final true selects 24-hour
        // mode.
        new TimePickerDialog(activity, onTimeSetListener, calendar.get(11), calendar.get(12), true).show();
    }
}
