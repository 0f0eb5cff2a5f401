/*
 * Holds one measurement (date, diastolic and systolic pressure, pulse, onDrugs) plus a
 * drawnProcentage value, and can copy itself with its own date.
 */
package com.weldanor.libmeasurementsplotview;

import java.util.Calendar;

public class PlotMeasurementEntity implements Cloneable {
    public Calendar date;
    public int diastolicPressure, systolicPressure, pulse, onDrugs;
    /**
     * Stays 0 unless the six-argument constructor sets it.
     */
    public int drawnProcentage = 0;

    public PlotMeasurementEntity(Calendar date, int diastolicPressure, int systolicPressure, int pulse, int onDrugs) {
        // Keeps the caller's Calendar itself, so the caller's later changes to it show here.
        this.date = date;
        this.diastolicPressure = diastolicPressure;
        this.systolicPressure = systolicPressure;
        this.pulse = pulse;
        this.onDrugs = onDrugs;
    }

    @Override
    public Object clone() {
        // Copies the Calendar so the clone's date changes independently; a null date throws
        // NullPointerException here.
        return new PlotMeasurementEntity((Calendar)date.clone(), diastolicPressure, systolicPressure, pulse,
                onDrugs, drawnProcentage);
    }

    /**
     * Used by clone so the copy keeps drawnProcentage rather than resetting it to 0.
     */
    public PlotMeasurementEntity(Calendar date, int diastolicPressure, int systolicPressure, int pulse, int onDrugs,
                                  int drawnProcentage) {
        this.date = date;
        this.diastolicPressure = diastolicPressure;
        this.systolicPressure = systolicPressure;
        this.pulse = pulse;
        this.onDrugs = onDrugs;
        this.drawnProcentage = drawnProcentage;
    }
}
