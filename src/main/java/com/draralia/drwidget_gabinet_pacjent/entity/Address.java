package com.draralia.drwidget_gabinet_pacjent.entity;

/**
 * A patient's address as sent by the server.
 */
public class Address {
    public int id;
    public String country;
    public String street;
    public String streetNumber;
    public String flatNumber;
    public String postal_code;
    public String city;
    public String province;
}
