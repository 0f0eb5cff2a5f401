/*
 * Opens a time picker dialog for the add-measurement fragment, seeded with the fragment's selected
 * date and time. The fragment becomes the picker's target, so the picker can reach it through
 * getTargetFragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.View;

// r8 wrapper class
public final class AddMeasurementsFragmentTimeClickListener implements View.OnClickListener {
    public final /* synthetic */ AddMeasurementsFragment fragment;

    public /* synthetic */ AddMeasurementsFragmentTimeClickListener(AddMeasurementsFragment addMeasurementsFragment) {
        this.fragment = addMeasurementsFragment;
    }

    public final void onClick(View view) {
        AddMeasurementsFragment addMeasurementsFragment = this.fragment;
        AddMeasurementsFragment.TimePickerFragment timePickerFragment = new AddMeasurementsFragment.TimePickerFragment();
        timePickerFragment.calendar = addMeasurementsFragment.dateTimeSelected;
        // Request code 420 differs from the date picker's 422, so the two pickers aimed at the
        // same target can be told apart.
        timePickerFragment.setTargetFragment(addMeasurementsFragment, 420);
        timePickerFragment.show(addMeasurementsFragment.getActivityBase().getSupportFragmentManager(), "timePicker");
    }
}
