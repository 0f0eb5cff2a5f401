package com.draralia.drwidget_gabinet_pacjent.entity;

/**
 * A department of the facility, keyed by id in Globals.departments.
 */
public class Department {
    public int id;
    public String name;
    public String departmentCode;
    public String departmentalCode7;
    public String departmentalCode8;
    public String telephone;
    public String street;
    public String postalCode;
    public String city;
    public String province;
    public String country;
    public String workFrom;
    public String workTo;
    public int visitTime;
    public String defaultNfz;
    public String defaultVisitKind;
    public String code5;
    public boolean active;
    public int facilityId;
    public String defaultTeryt;

    /**
     * The name, shown as the office of a visit.
     */
    @Override
    public String toString() {
        return name;
    }
}
