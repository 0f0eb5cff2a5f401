/*
 * How a dosage repeats: days are dayInterval apart, and defaultDosages lists each such day's
 * intakes.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import java.util.ArrayList;

public class Frequency {
    public int dayInterval;
    public int dayDoses;
    public ArrayList<DefaultDosage> defaultDosages;
    public transient int id;
}
