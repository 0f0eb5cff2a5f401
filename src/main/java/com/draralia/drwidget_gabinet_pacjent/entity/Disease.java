package com.draralia.drwidget_gabinet_pacjent.entity;

/**
 * One disease or allergy entry of the patient.
 */
public class Disease {
    public int id;
    public String diseaseDate;
    public String diseaseName;
    public String icd10Code;
}
