/*
 * Orders dosages newest first by day and breaks ties by name. Each dosage's date comes from its
 * visit date and time when visitDate is set, otherwise from its start date. The date is formatted
 * as dotted text and parsed back with DATE_WITH_DOTS, so only the day counts and the time of day
 * is dropped.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import com.weldanor.utils.DateUtils;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;

public final class DosagesListFragmentDosageComparator implements Comparator<Dosage> {
    public static final DosagesListFragmentDosageComparator INSTANCE = new DosagesListFragmentDosageComparator();

    private DosagesListFragmentDosageComparator() {
    }

    @Override
    public final int compare(Dosage d1, Dosage d2) {
        // A dosage with neither date keeps empty text, which fails to parse and leaves its time at
        // -1.
        String firstText = "", secondText = "";

        // check comparing with visit
        if (d1.visitDate != null) {
            Calendar calendar = DateTimeFormat.getStringToDate(String.format("%s %s", d1.visitDate, d1.visitTime));
            firstText = DateTimeFormat.getDateToStringDottedInverted(calendar);

        } else if (d1.startDate != null) {
            firstText = DateTimeFormat.getDateToStringDottedInverted(d1.startDate);
        }

        if (d2.visitDate != null) {
            Calendar calendar = DateTimeFormat.getStringToDate(String.format("%s %s", d2.visitDate, d2.visitTime));
            secondText = DateTimeFormat.getDateToStringDottedInverted(calendar);

        } else if (d2.startDate != null) {
            secondText = DateTimeFormat.getDateToStringDottedInverted(d2.startDate);
        }

        long firstTime = -1;
        long secondTime = -1;

        try {
            secondTime = DateUtils.DATE_WITH_DOTS.parse(secondText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            firstTime = DateUtils.DATE_WITH_DOTS.parse(firstText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // newest date first
        int compare = Long.compare(secondTime, firstTime);

        if (compare == 0) {
            // On a tie, name must be non-null: an empty name uses the drug's name when a drug is
            // present and stays empty otherwise; the comparison is case-sensitive.
            firstText = d1.name.isEmpty() ? ((d1.drug == null) ? d1.name : d1.drug.name) : d1.name;
            secondText = d2.name.isEmpty() ? ((d2.drug == null) ? d2.name : d2.drug.name) : d2.name;
            compare = firstText.compareTo(secondText);
        }

        return compare;
    }
}
