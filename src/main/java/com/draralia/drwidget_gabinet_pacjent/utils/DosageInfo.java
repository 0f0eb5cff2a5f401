/*
 * Holds a long and a short text form of a dosage, both set by the constructor.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

public class DosageInfo {
    public String longDosage;
    public String shortDosage;

    public DosageInfo(String longDosage, String shortDosage, String type) {
        this.longDosage = longDosage;
        this.shortDosage = shortDosage;
    }
}
