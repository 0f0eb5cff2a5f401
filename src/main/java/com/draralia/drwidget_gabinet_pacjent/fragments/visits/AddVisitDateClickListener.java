/*
 * Opens a date picker for the add-visit form, starting at the date held in the fragment's
 * startCalendar. The picked date goes to whichever OnDateSetListener was passed in at
 * construction.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import com.weldanor.utils.Utils;

import java.util.Calendar;

public final class AddVisitDateClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;
    public final DatePickerDialog.OnDateSetListener dateSetListener;

    public AddVisitDateClickListener(AddVisitFragment addVisitFragment, DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.fragment = addVisitFragment;
        this.dateSetListener = onDateSetListener;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        DatePickerDialog.OnDateSetListener onDateSetListener = this.dateSetListener;
        Utils.hideKeyboard(view, addVisitFragment.getActivity());
        // A first tap creates startCalendar at the current moment, so the dialog opens on today
        // and the date-set callback later finds a calendar to write into.
        if (addVisitFragment.startCalendar == null) {
            addVisitFragment.startCalendar = Calendar.getInstance();
        }
        // Without an attached activity no dialog is shown, but startCalendar has still been
        // created.
        if (addVisitFragment.getActivity() != null) {
            Context activity = addVisitFragment.getActivity();
            Calendar calendar = addVisitFragment.startCalendar;
            // The month is zero-based, as the dialog expects.
            new DatePickerDialog(activity, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), addVisitFragment.startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
