package com.draralia.drwidget_gabinet_pacjent.entity;

import java.util.Calendar;

/**
 * One blood pressure measurement, a row of the measurement table.
 */
public class Measurement {
    public int id;
    public Calendar measurementDate;
    public int diastolicPressure;
    public int systolicPressure;
    public int pulse;
    public String note;
    /**
     * 1 when a dose was scheduled on the measurement's day, else 0.
     */
    public int onDrugs;
    public int userId;
    public int existStatus;
    public int syncStatus;
    public int measurementSource;
    /**
     * Names of the drugs scheduled on the measurement's day, joined by ", ".
     */
    public String drugsString;

    /**
     * Arguments follow the measurement column order.
     */
    public Measurement(int id, Calendar measurementDate, int diastolicPressure, int systolicPressure, int pulse,
                       String note, int onDrugs, int userId, int existStatus, int syncStatus, int measurementSource) {
        this.id = id;
        this.measurementDate = measurementDate;
        this.diastolicPressure = diastolicPressure;
        this.systolicPressure = systolicPressure;
        this.pulse = pulse;
        this.note = note;
        this.onDrugs = onDrugs;
        this.userId = userId;
        this.existStatus = existStatus;
        this.syncStatus = syncStatus;
        this.measurementSource = measurementSource;
    }
}
