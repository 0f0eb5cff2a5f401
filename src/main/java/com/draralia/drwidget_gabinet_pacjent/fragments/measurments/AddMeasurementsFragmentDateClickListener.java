/*
 * Opens a date picker dialog for the add-measurement fragment, seeded with the fragment's selected
 * date and time. The fragment becomes the picker's target, so the picker can reach it through
 * getTargetFragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.View;

// r8 wrapper class
public final class AddMeasurementsFragmentDateClickListener implements View.OnClickListener {
    public final /* synthetic */ AddMeasurementsFragment fragment;

    public /* synthetic */ AddMeasurementsFragmentDateClickListener(AddMeasurementsFragment addMeasurementsFragment) {
        this.fragment = addMeasurementsFragment;
    }

    public final void onClick(View view) {
        AddMeasurementsFragment addMeasurementsFragment = this.fragment;
        AddMeasurementsFragment.DatePickerFragment datePickerFragment = new AddMeasurementsFragment.DatePickerFragment();
        datePickerFragment.calendar = addMeasurementsFragment.dateTimeSelected;
        // Request code 422 differs from the time picker's 420, so the two pickers aimed at the
        // same target can be told apart.
        datePickerFragment.setTargetFragment(addMeasurementsFragment, 422);
        datePickerFragment.show(addMeasurementsFragment.getActivityBase().getSupportFragmentManager(), "datePicker");
    }
}
