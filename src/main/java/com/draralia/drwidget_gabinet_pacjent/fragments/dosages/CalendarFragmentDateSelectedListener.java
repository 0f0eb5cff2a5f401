/*
 * Abstract base for date-selection callbacks on the calendar fragment; it only keeps the fragment,
 * and subclasses supply onDateSelected.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

public abstract class CalendarFragmentDateSelectedListener implements OnDateSelectedListener {
    public final CalendarFragment fragment;

    public CalendarFragmentDateSelectedListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }
}
