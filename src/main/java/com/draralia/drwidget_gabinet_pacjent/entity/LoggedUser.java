/*
 * Holds the logged-in patient's profile as public fields, with a setter for each field and getters
 * for the name and surname only. Both addresses are held as Address objects, and setters store the
 * given reference. Identity data such as pesel and dateOfBirth is kept as text, exactly as it is
 * set.
 */
package com.draralia.drwidget_gabinet_pacjent.entity;

/**
 * The patient who is logged in.
 */
public class LoggedUser {
    public int id;
    public String name;
    public String surname;
    public String dateOfBirth;
    public String pesel;
    public String telephone;
    public String email;
    public Address residenceAddress;
    public Address registrationAddress;
    /**
     * facility holds a plain int, set through setFacility.
     */
    public int facility;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setResidenceAddress(Address residenceAddress) {
        this.residenceAddress = residenceAddress;
    }

    public void setRegistrationAddress(Address registrationAddress) {
        this.registrationAddress = registrationAddress;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }
}
