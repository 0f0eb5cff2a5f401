package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

// r8 wrapper class
public final class MainMeasurementsFragmentAddClickListener implements View.OnClickListener {
    public final /* synthetic */ MainMeasurementsFragment f$0;

    public /* synthetic */ MainMeasurementsFragmentAddClickListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.f$0 = mainMeasurementsFragment;
    }

    /**
     * Opens a new AddMeasurementsFragment with an empty argument bundle on each click.
     */
    public final void onClick(View view) {
        BaseFragment fragment = this.f$0;
        Bundle bundle = new Bundle();
        AddMeasurementsFragment addMeasurementsFragment = new AddMeasurementsFragment();
        addMeasurementsFragment.setArguments(bundle);
        fragment.getActivityBase().navigate(addMeasurementsFragment, NavigationLevel.FIRST);
    }
}
