/*
 * Makes the history screen's menu item act as back: each click calls the fragment's onBackPressed
 * and returns true, marking the click as handled.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.MenuItem;

// r8 wrapper class
public final class MeasurementsHistoryFragmentBackMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final /* synthetic */ MeasurementsHistoryFragment fragment;

    public /* synthetic */ MeasurementsHistoryFragmentBackMenuItemClickListener(MeasurementsHistoryFragment measurementsHistoryFragment) {
        this.fragment = measurementsHistoryFragment;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.fragment.onBackPressed();
        return true;
    }
}
