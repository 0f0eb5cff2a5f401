/*
 * One daily intake of count units at the time of day held in time; AsyncGenerateDoses copies its
 * hour and minute into each generated dose. compareTo never reports equality: equal times give 1.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import java.util.Calendar;

public class DefaultDosage implements Comparable {
    public int count;
    public Calendar time;
    public transient Frequency frequency;

    public DefaultDosage() {
        super();
    }

    public DefaultDosage(int count, Calendar time) {
        this.count = count;
        this.time = time;
    }

    @Override
    public int compareTo(Object o) {
        DefaultDosage defaultDosage = (DefaultDosage) o;
        if (this.time.before(defaultDosage.time)) {
            return -1;
        }
        return 1;
    }
}
