/*
 * Saves a dosage from the fourth add-dosage step using state built up on MainActivity: newDosage,
 * newFrequency, newDefaultDosages, newCustomDrug and, when editing, editDosage. It first turns
 * each dose row into a default dosage pairing a time of day with a pills count. Any empty count
 * shows an alert and stops the save. When every row is valid, it cancels upcoming reminders and
 * then takes one of two paths. The edit path updates the drug, default dosages, frequency and
 * dosage in one transaction, deletes that dosage's doses from the start of today and regenerates
 * them. The add path inserts the frequency, its default dosages, the drug when needed and a new
 * dosage row before generating doses. Either path ends by resetting the dosage being built.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;
import com.draralia.drwidget_gabinet_pacjent.utils.AsyncGenerateDoses;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.DosageStatus;
import com.draralia.drwidget_gabinet_pacjent.utils.FoodStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

public final class AddDosage4SaveClickListener implements View.OnClickListener {
    public final AddDosage4Fragment fragment;

    public AddDosage4SaveClickListener(AddDosage4Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The button is disabled first to block repeated taps; it is re-enabled only when
        // validation fails and stays disabled after a successful save.
        fragment.save.setEnabled(false);
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        // The seek bar is zero-based, so progress 0 means one dose a day and progress 2 means
        // three.
        mainActivity.newFrequency.dayDoses = fragment.seekBar.getProgress() + 1;

        // add all pair count-date
        boolean valid = true;
        // The list is cleared on every click, so a retry after a failed validation does not add
        // duplicates.
        mainActivity.newDefaultDosages.clear();
        // Reads the first dosesCount rows, so dosesList must have at least that many children,
        // each holding an hour_picker and an edit_text.
        for (int j = 0; j < fragment.dosesCount; j++) {
            TimePicker timePicker = fragment.dosesList.getChildAt(j).findViewById(R.id.hour_picker);
            EditText editText = fragment.dosesList.getChildAt(j).findViewById(R.id.edit_text);

            timePicker.setIs24HourView(true);
            // Only the hour and minute are replaced, so the date, seconds and milliseconds stay
            // those of the moment of saving.
            Calendar newDrugDoseCalendar = Calendar.getInstance();

            // getHour and getMinute exist from API 23; older versions read the same values through
            // getCurrentHour and getCurrentMinute.
            if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) { // User Android 6.0 and more
                newDrugDoseCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                newDrugDoseCalendar.set(Calendar.MINUTE, timePicker.getMinute());
            } else { // use Android 5.1 and below
                newDrugDoseCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                newDrugDoseCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            }

            String strPillsCount = editText.getText().toString();
            // The loop keeps going after an empty count, so one alert per empty row can appear;
            // text that is not an integer makes parseInt throw a NumberFormatException instead.
            if (strPillsCount.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.add_dosage_pills_count_t);
                builder.setMessage(R.string.add_dosage_set_pills_count_m);
                builder.setPositiveButton(R.string.ok_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }

                );
                builder.show();
                valid = false;
                fragment.save.setEnabled(true);
            } else {
                // Pairs the count with the picked time, e.g. "2" at 08:30 becomes a default dosage
                // of 2 at 08:30 today.
                DefaultDosage defaultDosage = new DefaultDosage(Integer.parseInt(strPillsCount), newDrugDoseCalendar);
                mainActivity.newDefaultDosages.add(defaultDosage);
            }
        }

        if (valid) {
            // Missing arguments are treated as not editing.
            boolean edit = fragment.getArguments() != null && fragment.getArguments().getBoolean("edit");

            // Save in the Reminders DB
            final Context context = mainActivity.getApplicationContext();
            // The coming reminders are cancelled
            // before the doses change, and AsyncGenerateDoses schedules them again.
            NotificationHandler.prepareNotifications(mainActivity, PendingIntent.FLAG_CANCEL_CURRENT, 10);

            // The edit flag without an editDosage falls through to the add path and inserts a new
            // dosage.
            if (edit && mainActivity.editDosage != null) {
                mainActivity.newDosage.id = mainActivity.editDosage.id;
                // An edited dosage without a frequency gets the new one inserted first, so it has
                // a database id before the updates below.
                if (mainActivity.editDosage.frequency == null) {
                    int frequency_id = LocalDB.saveFrequency(mainActivity.newFrequency, context);
                    mainActivity.newFrequency.id = frequency_id;
                    mainActivity.editDosage.frequency = mainActivity.newFrequency;
                }
                mainActivity.newDosage.frequency = mainActivity.editDosage.frequency;
                mainActivity.newDosage.drug = mainActivity.editDosage.drug;
                // The interval and doses per day are written into the frequency object shared with
                // editDosage, so editDosage sees the new values too.
                mainActivity.newDosage.frequency.dayInterval = mainActivity.newFrequency.dayInterval;
                mainActivity.newDosage.frequency.dayDoses = mainActivity.newFrequency.dayDoses;
                mainActivity.newDosage.drug = mainActivity.editDosage.drug;
                // The list is sorted by DefaultDosage's own ordering before it is attached to the
                // frequency.
                Collections.sort(mainActivity.newDefaultDosages);
                mainActivity.newDosage.frequency.defaultDosages = mainActivity.newDefaultDosages;

                SQLiteDatabase db = LocalDB.getInstance(context).getWritableDatabase();
                // If any of the four updates throws, setTransactionSuccessful is skipped, the
                // transaction ends unsuccessful and the exception propagates, so no deletion or
                // regeneration follows.
                db.beginTransaction();
                try {
                    LocalDB.updateCustomDrug(mainActivity.newDosage.drug, context);
                    LocalDB.updateDefaultDosagesForFrequency(mainActivity.newDosage.frequency, mainActivity.newDosage.frequency.defaultDosages, context);
                    LocalDB.updateFrequency(mainActivity.newDosage.frequency, context);
                    LocalDB.updateDosage(mainActivity.newDosage, context);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // remove all existing Doses for this dosage (starting from the beginning of today)
                int dosage_id_delete = mainActivity.newDosage.id;
                SQLiteDatabase repo = LocalDB.getInstance(context).getWritableDatabase();
                // The cutoff is the start of today, so doses from earlier days are kept while
                // today's doses, including earlier ones, are deleted and regenerated.
                Calendar todayStartDay = Calendar.getInstance();
                DateTimeFormat.setTimeInStartDate(todayStartDay);
                SimpleDateFormat formatterDate = DateTimeFormat.sdf_date_time;
                String dateString = formatterDate.format(todayStartDay.getTime());
                // The dosage id is inserted as an integer and the cutoff as quoted date-time text,
                // which is compared against notification_date.
                String sqlCommand = String.format(Utils.PL, "DELETE FROM dose WHERE dosage = %d AND notification_date >= '%s' ;",
                        dosage_id_delete, dateString);
                repo.beginTransaction();
                try {
                    repo.execSQL(sqlCommand);
                    repo.setTransactionSuccessful();
                } finally {
                    repo.endTransaction();
                }

                // add appropriate Doses from now for existing dosage
                new AsyncGenerateDoses(2, mainActivity).execute(mainActivity.newDosage);

                // Analytics - event
                TrackingApplication.trackerEvent("Dawkowanie", "Edycja", mainActivity.newDosage.drug.name);

            } else {
                // The frequency is saved first so its id exists before the default dosages and the
                // dosage row reference it.
                int frequency_id = LocalDB.saveFrequency(mainActivity.newFrequency, context);
                mainActivity.newFrequency.id = frequency_id;
                mainActivity.newDosage.frequency = mainActivity.newFrequency;

                Collections.sort(mainActivity.newDefaultDosages);
                for (DefaultDosage defaultDosage : mainActivity.newDefaultDosages) {
                    // Each default dosage is linked to the saved frequency before it is written.
                    defaultDosage.frequency = mainActivity.newFrequency;
                    LocalDB.saveDefaultDosage(defaultDosage, context);
                }

                // add default dosages to frequency
                mainActivity.newFrequency.defaultDosages = mainActivity.newDefaultDosages;

                // save the drug to the database unless it is already a custom drug
                if (!mainActivity.newCustomDrug.isCustomDrug()) {
                    // The newly saved drug takes its database id here, and the dosage row below
                    // references that id.
                    int custom_drug_id = LocalDB.saveCustomDrug(mainActivity.newCustomDrug, context);
                    mainActivity.newCustomDrug.id = custom_drug_id;
                }
                mainActivity.newDosage.drug = mainActivity.newCustomDrug;

                // save Dosage in DB and get the ID
                int dosage_id = 0;
                SQLiteDatabase db = LocalDB.getInstance(context).getWritableDatabase();
                ContentValues value = new ContentValues();
                value.put("drug", mainActivity.newDosage.drug.id);
                value.put("start_date", DateTimeFormat.getDateAndTimeToString(mainActivity.newDosage.startDate));
                value.put("end_date", DateTimeFormat.getDateAndTimeToString(mainActivity.newDosage.endDate));
                value.put("comment", mainActivity.newDosage.comment);
                value.put("food_status", FoodStatus.getFoodStatusInt(mainActivity.newDosage.foodStatus));
                value.put("dosage_status", DosageStatus.getDosageStatusInt(mainActivity.newDosage.dosageStatus));
                value.put("frequency", mainActivity.newDosage.frequency.id);
                value.put("server_code", mainActivity.newDosage.serverCode);

                // A null or empty dosage name falls back to the drug's name.
                if (mainActivity.newDosage.name != null && !mainActivity.newDosage.name.isEmpty()){
                    value.put("name", mainActivity.newDosage.name);
                } else {
                    value.put("name", mainActivity.newDosage.drug.name);
                }

                value.put("creation_date", DateTimeFormat.getDateAndTimeToString(mainActivity.newDosage.creationDate));

                LocalDB localDB = LocalDB.getInstance(context);
                int id = localDB.getLoggedUserId(); // userId
                Log.d("LOGGED_USER", String.valueOf(id));

                value.put("user_id", id);
                value.put("doctor_id", -1);

                db.beginTransaction();
                try {
                    // insertOrThrow returns the new row id as a long, which is narrowed to int; on
                    // failure it throws, the transaction ends unsuccessful and nothing below runs.
                    dosage_id = (int) db.insertOrThrow("dosage", null, value);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The id is set before dose generation so the generated doses belong to this row.
                mainActivity.newDosage.id = dosage_id;

                // add appropriate Doses from now for new dosage
                new AsyncGenerateDoses(3, mainActivity).execute(mainActivity.newDosage);

                // Analytics - event
                TrackingApplication.trackerEvent("Dawkowanie", "Dodanie", mainActivity.newDosage.drug.name);
            }

            // Runs after either path succeeds; after a failed validation it is skipped, so the
            // values the user entered stay on screen.
            mainActivity.resetDosage();
        }
    }
}
