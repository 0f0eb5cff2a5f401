/*
 * Opens the measurements history screen from a menu item. It navigates through the fragment's
 * activity at navigation level FIRST and returns true to mark the click as handled.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.os.Bundle;
import android.view.MenuItem;

import com.weldanor.utils.user_interface.enums.NavigationLevel;

// r8 wrapper class
public final class MainMeasurementsFragmentHistoryMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final /* synthetic */ MainMeasurementsFragment fragment;

    public /* synthetic */ MainMeasurementsFragmentHistoryMenuItemClickListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.fragment = mainMeasurementsFragment;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The history fragment gets an empty argument bundle, and nothing is put into it before
        // navigation.
        Bundle bundle = new Bundle();
        MeasurementsHistoryFragment historyFragment = new MeasurementsHistoryFragment();
        historyFragment.setArguments(bundle);
        fragment.getActivityBase().navigate(historyFragment, NavigationLevel.FIRST);
        return true;
    }
}
