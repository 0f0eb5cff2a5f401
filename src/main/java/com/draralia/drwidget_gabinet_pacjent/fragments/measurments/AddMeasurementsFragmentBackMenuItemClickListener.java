/*
 * Makes a menu item act as back for the add-measurement fragment: each click calls its
 * onBackPressed and returns true, marking the click as handled.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.MenuItem;

// r8 wrapper class
public final class AddMeasurementsFragmentBackMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final /* synthetic */ AddMeasurementsFragment fragment;

    public /* synthetic */ AddMeasurementsFragmentBackMenuItemClickListener(AddMeasurementsFragment addMeasurementsFragment) {
        this.fragment = addMeasurementsFragment;
    }

    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.fragment.onBackPressed();
        return true;
    }
}
