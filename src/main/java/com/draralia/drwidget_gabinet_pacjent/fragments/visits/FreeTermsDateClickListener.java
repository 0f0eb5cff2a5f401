/*
 * Opens a date picker for the closest-free-terms search, starting at the date in the fragment's
 * startCalendar. The pick goes to the OnDateSetListener given at construction.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import com.weldanor.utils.Utils;

import java.util.Calendar;

public final class FreeTermsDateClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment fragment;
    public final DatePickerDialog.OnDateSetListener dateSetListener;

    public FreeTermsDateClickListener(ClosestFreeTermsFragment closestFreeTermsFragment, DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.fragment = closestFreeTermsFragment;
        this.dateSetListener = onDateSetListener;
    }

    @Override
    public final void onClick(View view) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        DatePickerDialog.OnDateSetListener onDateSetListener = this.dateSetListener;
        Utils.hideKeyboard(view, closestFreeTermsFragment.getActivity());
        // The first tap creates startCalendar at the current moment, so the dialog starts on today
        // and FreeTermsDateSetListener later finds a calendar to write into.
        if (closestFreeTermsFragment.startCalendar == null) {
            closestFreeTermsFragment.startCalendar = Calendar.getInstance();
        }
        Context activity = closestFreeTermsFragment.getActivity();
        Calendar calendar = closestFreeTermsFragment.startCalendar;
        // Calendar.MONTH is zero-based, which is what DatePickerDialog takes, so it is passed
        // unchanged.
        new DatePickerDialog(activity, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), closestFreeTermsFragment.startCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
