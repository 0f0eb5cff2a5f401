package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.MenuItem;

// r8 wrapper class
public final class _$$Lambda$AddMeasurementsFragment$LXqen6Cx3quWAR402wpGC_G7EEM implements MenuItem.OnMenuItemClickListener {
    /**
     * Fragment whose onBackPressed runs when the menu item is tapped.
     */
    public final /* synthetic */ AddMeasurementsFragment f$0;

    public /* synthetic */ _$$Lambda$AddMeasurementsFragment$LXqen6Cx3quWAR402wpGC_G7EEM(AddMeasurementsFragment addMeasurementsFragment) {
        this.f$0 = addMeasurementsFragment;
    }

    /**
     * Returns true so the menu treats the click as handled and stops looking for other handlers.
     */
    public final boolean onMenuItemClick(MenuItem menuItem) {
        this.f$0.onBackPressed();
        return true;
    }
}
