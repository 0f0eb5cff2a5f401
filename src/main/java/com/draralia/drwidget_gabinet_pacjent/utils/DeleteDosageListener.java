/*
 * Deletes one dosage when a dialog button is pressed, together with its scheduled dose rows, its
 * frequency and default dosages. When the dosage was the logged user's last one for a drug whose
 * isCustomDrug() is false, it also deletes that drug's custom_drug row. The deletes run in one
 * database transaction between two calls to NotificationHandler.prepareNotifications, the first
 * with FLAG_CANCEL_CURRENT and the second with FLAG_UPDATE_CURRENT. Afterwards it records a
 * tracking event and, given an activity, resets the dosage view and returns to the first
 * navigation level.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;

public final class DeleteDosageListener implements DialogInterface.OnClickListener {
    private final Dosage dosage;
    private final NavigateActivity activity;

    public void onClick(final DialogInterface dialog, final int which) {
        final int dosageId = dosage.id;
        final SQLiteDatabase drugDb = LocalDB.getInstance(activity).getWritableDatabase();
        // The dosage is read again by id, so its drug and frequency come from the stored row
        // rather than from the object passed in.
        final Dosage dosageToDelete = LocalDB.getInstance(activity).findDosage(dosageId);
        final int drugId = dosageToDelete.drug.id;

        drugDb.beginTransaction();
        try {
            if (!dosageToDelete.drug.isCustomDrug()) {
                final LocalDB localDB = LocalDB.getInstance(activity);
                final Cursor cursor = localDB.execute(String.format(Utils.PL, "SELECT count(*) FROM dosage WHERE drug = %d AND user_id = %d;", drugId, localDB.getLoggedUserId()));
                cursor.moveToFirst();
                // The count still includes the dosage being deleted, so 1 means it is the user's
                // only dosage of this drug; with 2 the drug row stays.
                if (cursor.getInt(0) == 1) {
                    drugDb.delete("custom_drug", String.format(Utils.PL, "id=%d", drugId), null);
                }
            }

            NotificationHandler.prepareNotifications(activity, PendingIntent.FLAG_CANCEL_CURRENT, 10);
            final SQLiteDatabase notifDb = LocalDB.getInstance(activity).getWritableDatabase();
            final String query = String.format(Utils.PL, "DELETE FROM dose WHERE dosage = %d ;", dosageId);
            notifDb.beginTransaction();
            try {
                notifDb.execSQL(query);
                notifDb.setTransactionSuccessful();
            } finally {
                notifDb.endTransaction();
            }

            final Frequency frequency = dosageToDelete.frequency;
            if (frequency != null) {
                // Rows that point at the frequency go first, then the frequency itself, then the
                // dosage; a null frequency skips straight to deleting the dosage row.
                drugDb.delete("default_dosage", String.format(Utils.PL, "frequency=%d", frequency.id), null);
                drugDb.delete("frequency", String.format(Utils.PL, "id=%d", dosageToDelete.frequency.id), null);
            }
            drugDb.delete("dosage", String.format(Utils.PL, "id=%d", dosageId), null);

            drugDb.setTransactionSuccessful();
            // This runs after the transaction is marked successful but before endTransaction
            // commits it.
            NotificationHandler.prepareNotifications(activity, PendingIntent.FLAG_UPDATE_CURRENT, 10);
        } finally {
            // If anything above throws before setTransactionSuccessful, endTransaction rolls back
            // every delete made in this block.
            drugDb.endTransaction();
        }

        TrackingApplication.trackerEvent("Dawkowanie", "Usuniecie", dosage.drug.name);
        // The dosage panel and the list are reset; the cast requires the activity to be a
        // MainActivity.
        if (activity != null)
            ((MainActivity) activity).resetDosage();
        if (activity != null)
            activity.backToLevel(NavigationLevel.FIRST);
    }

    public DeleteDosageListener(Dosage dosage, NavigateActivity activity) {
        this.dosage = dosage;
        this.activity = activity;
    }
}
