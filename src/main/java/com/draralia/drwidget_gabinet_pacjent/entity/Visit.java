package com.draralia.drwidget_gabinet_pacjent.entity;

import java.util.ArrayList;

/**
 * A booked visit or a free term. Times are "HH:mm" or "HH:mm:ss", the date "yyyy-MM-dd".
 */
public class Visit {
    public int visitId;
    public String date;
    public String state;
    public String note;
    public String timeFrom;
    public String timeTo;
    public String officeName;
    public int officeId;
    public String doctorName;
    public int doctorId;
    public ArrayList<Integer> doctorSpec;
    public Specialty visitSpec;
    public int departmentId;
    /**
     * Checked department ids joined by commas, e.g. "3,7".
     */
    public String departmentsIds;
    public Patient patient;
    /**
     * True for planned visits, false for past ones.
     */
    public boolean actual;
}
