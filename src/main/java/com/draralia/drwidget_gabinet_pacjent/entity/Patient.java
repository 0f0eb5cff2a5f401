/*
 * Holds a visit's patient data as public fields, with both addresses kept as Address objects.
 */
package com.draralia.drwidget_gabinet_pacjent.entity;

/**
 * The patient of a visit.
 */
public class Patient {
    public int id;
    public String pesel;
    public String name;
    public String surname;
    public String telephone;
    public Address residenceAddress;
    public Address registrationAddress;
    public boolean fullyRegistered;
}
