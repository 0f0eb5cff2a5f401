/*
 * Handles the add button of the measurements screen by opening a fresh AddMeasurementsFragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.enums.NavigationLevel;

// r8 wrapper class
public final class MainMeasurementsFragmentAddClickListener implements View.OnClickListener {
    public final /* synthetic */ MainMeasurementsFragment fragment;

    public /* synthetic */ MainMeasurementsFragmentAddClickListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.fragment = mainMeasurementsFragment;
    }

    /**
     * Opens a new AddMeasurementsFragment with an empty argument bundle on each click.
     */
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        AddMeasurementsFragment addMeasurementsFragment = new AddMeasurementsFragment();
        addMeasurementsFragment.setArguments(bundle);
        // Navigation goes through the host activity returned by getActivityBase, at
        // NavigationLevel.FIRST. Each click builds a new fragment, so nothing carries over from an
        // earlier add screen.
        fragment.getActivityBase().navigate(addMeasurementsFragment, NavigationLevel.FIRST);
    }
}
