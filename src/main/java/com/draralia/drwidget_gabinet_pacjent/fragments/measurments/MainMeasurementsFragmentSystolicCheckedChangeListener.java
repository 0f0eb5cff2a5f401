/*
 * Passes the systolic check box state to the fragment's plot view: checking turns the systolic
 * pressure series on, and unchecking turns it off.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.widget.CompoundButton;

// r8 wrapper class
public final class MainMeasurementsFragmentSystolicCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ MainMeasurementsFragment fragment;

    public /* synthetic */ MainMeasurementsFragmentSystolicCheckedChangeListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.fragment = mainMeasurementsFragment;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // plotView is read on each change, so the fragment must have set it before the box can be
        // toggled.
        this.fragment.plotView.setSystolicPressureEnabled(isChecked);
    }
}
