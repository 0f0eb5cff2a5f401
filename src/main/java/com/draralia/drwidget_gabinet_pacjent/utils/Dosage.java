/*
 * A prescribed course of one drug: doses run from startDate to endDate following frequency.
 * AsyncGenerateDoses reads id, drug name, both dates and frequency to create them. doctorId stays
 * -1 until setDoctorId is called.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import java.util.Calendar;

public class Dosage {
    public transient int id;
    public transient String name = "";
    public DosageStatus dosageStatus;
    public FoodStatus foodStatus;
    public Calendar startDate;
    public Calendar endDate;
    public Calendar creationDate;
    public transient String owner = "";
    public CustomDrug drug;
    public Frequency frequency;
    public transient String serverCode;
    public long visitId;
    public long doctorId = -1;
    public String visitDate;
    public String visitTime;
    public String comment;

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setDrug(CustomDrug drug) {
        this.drug = drug;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setVisitId(long visitId) {
        this.visitId = visitId;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }
}
