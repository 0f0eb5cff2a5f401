/*
 * Abstract base for month-change callbacks on the calendar fragment; it only keeps the fragment,
 * and subclasses supply onMonthChanged.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

public abstract class CalendarFragmentMonthChangedListener implements OnMonthChangedListener {
    public final CalendarFragment fragment;

    public CalendarFragmentMonthChangedListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }
}
