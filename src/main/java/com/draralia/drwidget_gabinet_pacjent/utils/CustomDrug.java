/*
 * Holds a drug as name, description and comment, built either directly or from a database row read
 * by column position. A gid of -1 marks a custom drug. id is transient, so Java serialization
 * leaves it out and a deserialized copy has id 0.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.database.Cursor;

import java.io.Serializable;

public final class CustomDrug implements Serializable {
    public String name;
    public String desc;
    public String comment;
    public int gid = -1;
    public transient int id;

    public CustomDrug() {
    }

    public CustomDrug(int id, String name, String desc, String comment) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.comment = comment;
    }

    public static CustomDrug parseFullFromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must first move it onto a row; an empty
        // result gives null. Column 0 holds id, 1 gid, 3 name, 4 description and 5 comment.
        if (cursor.getCount() > 0) {
            CustomDrug customDrug = new CustomDrug();
            customDrug.setId(cursor.getInt(0));
            customDrug.gid = cursor.getInt(1);
            cursor.getInt(2);   // column 2 is read but not used
            customDrug.setName(cursor.getString(3));
            customDrug.setDesc(cursor.getString(4));
            customDrug.setComment(cursor.getString(5));
            return customDrug;
        } else {
            return null;
        }
    }

    public boolean isCustomDrug() {
        return gid == -1;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Gives the plain name, or null when none was set.
        return name;
    }
}
