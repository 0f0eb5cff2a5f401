package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.widget.CompoundButton;

// r8 wrapper class
public final class MainMeasurementsFragmentSystolicCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ MainMeasurementsFragment f$0;

    public /* synthetic */ MainMeasurementsFragmentSystolicCheckedChangeListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.f$0 = mainMeasurementsFragment;
    }

    /**
     * Shows or hides the systolic series on the plot as the checkbox changes.
     */
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.f$0.plotView.setSystolicPressureEnabled(z);
    }
}
