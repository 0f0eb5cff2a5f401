package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.widget.CompoundButton;

// r8 wrapper class
public final class MainMeasurementsFragmentPulseCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final /* synthetic */ MainMeasurementsFragment f$0;

    public /* synthetic */ MainMeasurementsFragmentPulseCheckedChangeListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.f$0 = mainMeasurementsFragment;
    }

    /**
     * Shows or hides the pulse series on the plot as the checkbox changes.
     */
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.f$0.plotView.setPulseEnabled(z);
    }
}
