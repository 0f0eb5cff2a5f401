/*
 * Toggles the calendar view from a menu item: a visible calendar is set to GONE and any other
 * state becomes VISIBLE. A null calendar is left alone, and the click is always consumed.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.view.MenuItem;
import android.view.View;

public final class CalendarFragmentToggleCalendarClickListener implements MenuItem.OnMenuItemClickListener {
    public final CalendarFragment fragment;

    public CalendarFragmentToggleCalendarClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (fragment.calendar != null && fragment.calendar.getVisibility() == View.VISIBLE) {
            fragment.calendar.setVisibility(View.GONE);
        } else {
            if (fragment.calendar != null) {
                fragment.calendar.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
