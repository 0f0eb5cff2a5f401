package com.draralia.drwidget_gabinet_pacjent.entity;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;

import java.util.Calendar;

/**
 * One scheduled intake of a dosage, stored as a row of the dose table.
 */
public class Dose {
    public int id;
    public String drugName;
    public Dosage dosage;
    public int dosageId;
    public int amount;
    public Calendar notificationDate;
    public Status status = Status.NORMAL;

    /**
     * The stored status is the ordinal: NORMAL 0, TAKEN 1, MISSED 2.
     */
    public enum Status {
        NORMAL,
        TAKEN,
        MISSED;

        public int getStatusId() {
            return ordinal();
        }
    }

    public Dose(String drugName, Dosage dosage) {
        this.drugName = drugName;
        this.dosage = dosage;
    }

    /**
     * Reads the current row by position, in the dose column order: 0 id, 1 notification_date,
     * 2 status, 3 dosage, 4 drug_name, 5 amount. The dosage itself is left null.
     */
    public static Dose parseDoseFromCursor(Cursor cursor) {
        Dose dose = new Dose(cursor.getString(4), null);
        dose.id = cursor.getInt(0);
        dose.notificationDate = DateTimeFormat.getStringToDateAndTime(cursor.getString(1));
        dose.status = Status.values()[cursor.getInt(2)];
        dose.dosageId = cursor.getInt(3);
        dose.amount = cursor.getInt(5);
        return dose;
    }

    /**
     * Same as above, and also loads the dosage; it stays null when the dosage is not the logged
     * user's.
     */
    public static Dose parseDoseFromCursor(Cursor cursor, FragmentActivity activity) {
        Dose dose = parseDoseFromCursor(cursor);
        dose.dosage = LocalDB.getInstance(activity).findDosage(dose.dosageId);
        return dose;
    }
}
