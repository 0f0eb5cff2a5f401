/*
 * Orders measurements from newest to oldest by measurement date, using one shared instance that
 * keeps no state.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;

import java.util.Comparator;

// r8 wrapper class
public final class MeasurementsHistoryFragmentNewestFirstComparator implements Comparator {
    public static final /* synthetic */ MeasurementsHistoryFragmentNewestFirstComparator INSTANCE = new MeasurementsHistoryFragmentNewestFirstComparator();

    public final int compare(Object obj, Object obj2) {
        // Negating the ascending result reverses it: an earlier date gives a negative compareTo,
        // which becomes positive, so the later date sorts first.
        return ((Measurement) obj).measurementDate.compareTo(((Measurement) obj2).measurementDate) * -1;
    }
}
