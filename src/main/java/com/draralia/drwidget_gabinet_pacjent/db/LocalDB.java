/*
 * Stores medication schedules, doses, custom drugs and blood-pressure measurements for the patient
 * app in one SQLite file, and maps rows to and from the entity objects. Writes go through static
 * helpers that fetch the shared helper with getInstance and wrap each change in a transaction.
 * Reads are instance methods running raw queries that return cursors or built lists. Readers
 * address columns by position, so they rely on the column order in CREATE_TABLES. Dosage reads are
 * limited to the user id kept in logged_user, and parseDosageFromCursor builds a dosage by running
 * follow-up queries for its drug, its frequency and that frequency's default dosages.
 */
package com.draralia.drwidget_gabinet_pacjent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.DosageStatus;
import com.draralia.drwidget_gabinet_pacjent.utils.FoodStatus;
import com.draralia.drwidget_gabinet_pacjent.utils.Frequency;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class LocalDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "GabinetPacjent.db";
    /**
     * Passed to SQLiteOpenHelper; onUpgrade has an empty body, so raising this number would leave
     * existing tables as they are.
     */
    private static final int VERSION = 1;
    public static LocalDB instance;
    /**
     * Run in order by onCreate when the database file is first created. The readers below take
     * columns by index, so in dosage the index follows this order: 0 id, 1 drug, 2 start_date … 15
     * doctor_id, 16 user_id. Inserting or reordering columns here shifts those indices.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS frequency ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, day_interval INTEGER NOT NULL, day_doses INTEGER NOT NULL );",
            "CREATE TABLE IF NOT EXISTS dose ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, notification_date varchar(19) NOT NULL, status INTEGER NOT NULL DEFAULT 0, dosage INTEGER NOT NULL REFERENCES dosage, drug_name text NOT NULL, amount INTEGER NOT NULL);",
            "CREATE TABLE IF NOT EXISTS dosage ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, drug INTEGER NOT NULL REFERENCES custom_drug, start_date varchar(19) NOT NULL, end_date varchar(19) NOT NULL, comment text NOT NULL, food_status INTEGER NOT NULL, frequency INTEGER NOT NULL REFERENCES frequency, dosage_status INTEGER NOT NULL DEFAULT 0, server_code varchar(7), name text NOT NULL, owner varchar(10) NOT NULL DEFAULT '', creation_date varchar(19), visit_id BIGINT, visit_date varchar(11),  visit_time varchar(9),  doctor_id INTEGER,  user_id INTEGER NOT NULL );",
            "CREATE TABLE IF NOT EXISTS default_dosage ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, _time varchar(8) NOT NULL, amount INTEGER NOT NULL, frequency INTEGER NOT NULL REFERENCES frequency);",
            "CREATE TABLE IF NOT EXISTS custom_drug ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, gid INTEGER NOT NULL DEFAULT -1, change INTEGER NOT NULL DEFAULT 0, name text NOT NULL, descr text NOT NULL, comment text NOT NULL);",
            "CREATE TABLE IF NOT EXISTS logged_user ( id INTEGER NOT NULL PRIMARY KEY);",
            "CREATE TABLE IF NOT EXISTS measurement ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, measurement_date varchar(19) NOT NULL, diastolic_pressure INTEGER NOT NULL DEFAULT 0, systolic_pressure INTEGER NOT NULL DEFAULT 0, pulse INTEGER NOT NULL DEFAULT 0, note text NOT NULL, on_drugs INTEGER NOT NULL DEFAULT 0, user_id INTEGER NOT NULL, exist_status INTEGER NOT NULL, sync_status INTEGER NOT NULL, measurement_source INTEGER NOT NULL);"
    };

    public LocalDB(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Lazily creates one shared helper, and the context from the first call is kept for every
     * later call. All static write helpers reach the database through this method.
     */
    public static LocalDB getInstance(Context context) {
        if (instance == null) instance = new LocalDB(context) {
        };
        return instance;
    }

    /**
     * Rewrites interval and doses-per-day of the row matching frequency.id. If no row has that id,
     * nothing changes and no error is raised.
     */
    public static void updateFrequency(Frequency frequency, Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("day_interval", frequency.dayInterval);
        cv.put("day_doses", frequency.dayDoses);
        db.beginTransaction();
        try {
            db.update("frequency", cv, "id=" + frequency.id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the new row id, or -1 when insertOrThrow throws. The transaction is marked
     * successful only for a positive id, so a failed insert leaves nothing behind.
     */
    public static int saveFrequency(Frequency frequency, Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("day_interval", frequency.dayInterval);
        cv.put("day_doses", frequency.dayDoses);
        db.beginTransaction();
        int new_id;
        try {
            new_id = (int) db.insertOrThrow("frequency", null, cv);
            if (new_id > 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            new_id = -1;
        } finally {
            db.endTransaction();
        }
        return new_id;
    }

    /**
     * The frequency must already have been saved so that dosage.frequency.id points at an existing
     * row. The time of day is stored as text through sdf_time, and findDefaultDosageForFrequency
     * parses it back with the same formatter. An insert failure propagates to the caller after the
     * transaction ends without being committed.
     */
    public static void saveDefaultDosage(DefaultDosage dosage, Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        Calendar time = dosage.time;
        cv.put("_time", DateTimeFormat.sdf_time.format(time.getTime()));
        cv.put("amount", dosage.count);
        cv.put("frequency", dosage.frequency.id);
        db.beginTransaction();
        try {
            db.insertOrThrow("default_dosage", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces every default dosage of a frequency: first deletes the old rows, then inserts the
     * given ones. saveDefaultDosage opens its own transaction, which nests inside this one on the
     * same connection, so nothing is committed until the outer transaction succeeds. A failure in
     * any insert therefore also rolls back the delete.
     */
    public static void updateDefaultDosagesForFrequency(Frequency freq, ArrayList<DefaultDosage> dosages, Context ctx) {
        SQLiteDatabase db = getInstance(ctx).getWritableDatabase();
        db.beginTransaction();
        try {
            String whereCLause = String.format(Utils.PL, "frequency=%d", freq.id);
            db.delete("default_dosage", whereCLause, null);
            for (DefaultDosage dd : dosages) {
                // Points each dosage at this frequency so that saveDefaultDosage writes freq.id
                // into the frequency column.
                dd.frequency = freq;
                saveDefaultDosage(dd, ctx);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns -1 for a null drug or when the insert throws, and otherwise the new row id. The
     * return inside catch still runs the finally block, so the transaction is always ended.
     */
    public static int saveCustomDrug(CustomDrug drug, Context ctx) {
        int newRowId;
        if (null == drug) return -1;
        SQLiteDatabase db = getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", drug.name);
        cv.put("descr", drug.desc);
        cv.put("gid", drug.gid);
        cv.put("comment", drug.comment);
        db.beginTransaction();
        try {
            newRowId = (int) db.insertOrThrow("custom_drug", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            newRowId = -1;
            e.printStackTrace();
            return newRowId;
        } finally {
            db.endTransaction();
        }
        return newRowId;
    }

    /**
     * Updates only the schedule fields: drug, dates, comment, food status, frequency and name.
     * Status, server code, owner, visit data and user id stay as stored.
     */
    public static void updateDosage(Dosage dosage, Context ctx) {
        SQLiteDatabase db = getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("drug", dosage.drug.id);
        cv.put("start_date", DateTimeFormat.getDateAndTimeToString(dosage.startDate));
        cv.put("end_date", DateTimeFormat.getDateAndTimeToString(dosage.endDate));
        cv.put("comment", dosage.comment);
        cv.put("food_status", FoodStatus.getFoodStatusInt(dosage.foodStatus));
        cv.put("frequency", dosage.frequency.id);
        // An empty or null dosage name falls back to the drug's name, because the name column is
        // NOT NULL.
        if (dosage.name != null && !dosage.name.isEmpty()) cv.put("name", dosage.name);
        else cv.put("name", dosage.drug.name);
        db.beginTransaction();
        try {
            db.update("dosage", cv, String.format(Utils.PL, "id=%d", dosage.id), null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true only when at least one row with customDrug.id was changed. Zero rows or an
     * exception leave the transaction uncommitted and return false.
     */
    public static boolean updateCustomDrug(CustomDrug customDrug, Context ctx) {
        SQLiteDatabase db = getInstance(ctx).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", customDrug.name);
        cv.put("descr", customDrug.desc);
        cv.put("comment", customDrug.comment);
        // The gid column is written only when isCustomDrug reports false. Otherwise the stored gid
        // is left untouched.
        if (!customDrug.isCustomDrug()) cv.put("gid", customDrug.gid);
        db.beginTransaction();
        boolean updateResult = false;
        try {
            int rowNo = db.update("custom_drug", cv, String.format(Utils.PL, "id=%d", customDrug.id), null);
            updateResult = (rowNo > 0) ? true : false;
            if (updateResult) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
        return updateResult;
    }

    /**
     * Sets the status of one dose row by id. An unknown id updates nothing.
     */
    public static void updateDoseStatus(int doseStatus, int doseId, Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("status", doseStatus);
        db.beginTransaction();
        try {
            db.update("dose", cv, "id=" + doseId, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs an arbitrary query on the readable database. The caller owns the returned cursor and
     * must close it.
     */
    public Cursor execute(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String stmt : CREATE_TABLES) {
            db.execSQL(stmt);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Collects the distinct notification_date strings of doses whose status matches the given
     * status id, exactly as stored. A HashSet gives no ordering.
     */
    public HashSet<String> findDaysWithDosesWithStatus(Dose.Status status) {
        HashSet<String> dates = new HashSet<String>();
        String query = String.format(Utils.PL, "SELECT DISTINCT notification_date FROM dose where status=%d", status.getStatusId());
        Cursor cursor = execute(query);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String date = cursor.getString(0);
                dates.add(date);
            }
        } finally {
            cursor.close();
        }
        return dates;
    }

    /**
     * Builds the default dosages of a frequency from column 1 (_time) and column 2 (amount). The
     * frequency field of each result is not set here; parseDosageFromCursor attaches the list to
     * its Frequency instead.
     */
    public ArrayList<DefaultDosage> findDefaultDosageForFrequency(int freqId) {
        String query = String.format(Utils.PL, "SELECT * FROM default_dosage WHERE frequency=%d", freqId);
        ArrayList<DefaultDosage> result = new ArrayList<>();
        Cursor cursor = execute(query);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                DefaultDosage defaultDosage = new DefaultDosage();
                String timeStr = cursor.getString(1);
                Calendar time = Calendar.getInstance();
                try {
                    // On a parse failure the error is logged and the Calendar keeps the current
                    // time.
                    time.setTime(DateTimeFormat.sdf_time.parse(timeStr));
                } catch (ParseException e) {
                    Log.e("DateTimeFormat", "error while parsing time", e);
                }
                defaultDosage.time = time;
                int count = cursor.getInt(2);
                defaultDosage.count = count;
                result.add(defaultDosage);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Merges the stored dosages into the given list; a given dosage with the same visit
     * and drug name is replaced by the stored one.
     */
    public final ArrayList<Dosage> findAllDosages(Context context, ArrayList<Dosage> dosages) {
        // Starts from a copy of the caller's list, so the given list itself is never modified.
        ArrayList<Dosage> resultList = new ArrayList<>(dosages);
        int dosageStatusGetObs = DosageStatus.getDosageStatusInt(DosageStatus.GET_OBS);
        // Stored dosages of the logged-in user whose status is not GET_OBS, newest start_date
        // first. The extra _id column is appended after all dosage columns, so the positional
        // indices used by parseDosageFromCursor still hold.
        String actualAndDepracatedQuery = String.format(Utils.PL, "SELECT *, id as _id FROM dosage where dosage_status <> %d AND user_id = %d order by start_date DESC;", dosageStatusGetObs, getLoggedUserId());
        try (Cursor cursor = execute(actualAndDepracatedQuery)) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getCount() > 0) {
                    Dosage dosage = LocalDB.getInstance(context).parseDosageFromCursor(cursor);
                    boolean foundSameWithNoName = false;
                    // Searches the caller's original list, not resultList, for an entry with the
                    // same visitId and drug name. Example: given [A(visit 5, drug "X")] and stored
                    // rows B(visit 5, "X") and C(visit 7, "Y"), the result is [B, C]. If a second
                    // stored row also matches A, it is appended as well, and the remove finds
                    // nothing more to take out.
                    for (Dosage dosageWithNoName : dosages) {
                        if (dosageWithNoName.visitId != dosage.visitId)
                            continue;
                        if (dosageWithNoName.drug == null)
                            continue;
                        if (dosage.drug == null)
                            continue;
                        if (dosageWithNoName.drug.name.equals(dosage.drug.name)) {
                            resultList.add(dosage);
                            resultList.remove(dosageWithNoName);
                            foundSameWithNoName = true;
                            break;
                        }
                    }
                    // Stored dosages with no counterpart in the given list are appended after the
                    // existing entries.
                    if (!foundSameWithNoName) {
                        resultList.add(dosage);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Expects the cursor to be positioned on a dosage row and returns null only when the cursor
     * has no rows. The drug and the frequency are loaded through separate queries, and each stays
     * null when its referenced row is missing.
     */
    public Dosage parseDosageFromCursor(Cursor cursor) {
        Dosage dosage = null;

        if (cursor.getCount() > 0) {

            dosage = new Dosage();

            dosage.id = cursor.getInt(0);
            int drugId = cursor.getInt(1);
            Cursor drugCursor = execute(String.format(Utils.PL,
                    "SELECT *  FROM custom_drug WHERE id = %d;", drugId));
            drugCursor.moveToFirst();
            dosage.drug = ((drugCursor.getCount() > 0) ? CustomDrug
                    .parseFullFromCursor(drugCursor) : null);
            drugCursor.close();

            String startCalendarString = cursor.getString(2);
            if (!startCalendarString.isEmpty())
                dosage.startDate = DateTimeFormat
                        .getStringToDateAndTime(startCalendarString);

            String endCalendarString = cursor.getString(3);
            if (!endCalendarString.isEmpty())
                dosage.endDate = DateTimeFormat
                        .getStringToDateAndTime(endCalendarString);

            dosage.comment = cursor.getString(4);
            // The stored integer is used as an ordinal of FoodStatus, so it must lie within that
            // enum's range. The same applies to dosage_status and DosageStatus below.
            dosage.foodStatus = FoodStatus.values()[cursor.getInt(5)];

            Frequency frequency = null;

            int frequencyId = cursor.getInt(6);

            Cursor frequencyCursor = execute(String.format(Utils.PL,
                    "SELECT day_interval, day_doses FROM frequency where id = %d;", frequencyId));

            frequencyCursor.moveToFirst();

            if (frequencyCursor.getCount() != 0) {

                frequency = new Frequency();
                frequency.id = frequencyId;
                frequency.dayInterval = frequencyCursor.getInt(0);
                frequency.dayDoses = frequencyCursor.getInt(1);
                // Loads the frequency's default dosages through another query, so parsing one
                // dosage runs up to three extra queries.
                frequency.defaultDosages = findDefaultDosageForFrequency(frequency.id);
            }
            frequencyCursor.close();

            dosage.frequency = frequency;
            dosage.dosageStatus = DosageStatus.values()[cursor.getInt(7)];


            dosage.serverCode = cursor.getString(8);
            dosage.name = cursor.getString(9);
            dosage.owner = cursor.getString(10);

            String dosageCreationDate = cursor.getString(11);
            // Columns 12–15 hold the visit and doctor data; user_id at column 16 is not read into
            // the object.
            dosage.visitId = cursor.getLong(12);
            dosage.visitDate = cursor.getString(13);
            dosage.visitTime = cursor.getString(14);
            dosage.doctorId = cursor.getInt(15);
            // Missing creation date falls back to the visit time, then the start date, then today's start
            if(dosageCreationDate.isEmpty() && !dosage.visitTime.isEmpty()){
                dosageCreationDate = dosage.visitTime;
            }else if(dosageCreationDate.isEmpty() && !startCalendarString.isEmpty()){
                dosageCreationDate = startCalendarString;
            }else if(dosageCreationDate.isEmpty()){
                dosageCreationDate = DateTimeFormat.getDateAndTimeToString(DateTimeFormat.getCurrentDateStart());
            }
            dosage.creationDate = DateTimeFormat.getStringToDateAndTime(dosageCreationDate);
        }

        return dosage;
    }

    /**
     * Reads the first row of logged_user, or returns 0 when the table is empty. Every user-scoped
     * query in this class goes through this method, so each such query runs an extra lookup.
     */
    public final int getLoggedUserId(){
        int loggedUserId = 0;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM logged_user;", null);
        if(cursor.getCount() > 0){
           cursor.moveToFirst();
           loggedUserId = cursor.getInt(0);
        }
        cursor.close();
        return loggedUserId;

    }

    public final Cursor findCustomDrugs(String name) {
        // Single quotes are doubled so the name sits inside the SQL string literal. The "%%" after
        // it becomes a literal %, so the name "Asp" matches every drug whose name starts with
        // "Asp".
        String escapedName = name == null ? null : name.replace("'", "''");
        // In the WHERE clause AND binds tighter than OR, so a row passes when it has no dosage, or
        // when it has gid -1 and a dosage whose status is not GET_OBS. On top of that, the
        // dosage's user_id must equal the logged-in user.
        String query = String.format(Utils.PL, "SELECT DISTINCT cd.id as id, cd.name as name, -1 as gid, cd.comment as comment, cd.descr as descr, cd.id as _id"
                        + " FROM  custom_drug AS cd LEFT JOIN dosage AS d " + " ON cd.id=d.drug "
                        + " WHERE cd.name LIKE '%s%%' AND (d.id is null OR cd.gid = -1 "
                        + " AND d.dosage_status<>%d ) AND d.user_id = %d ORDER BY cd.name",
                escapedName,
                DosageStatus.getDosageStatusInt(DosageStatus.GET_OBS),
                getLoggedUserId());
        return execute(query);
    }

    /**
     * Binds the prefix as a parameter and appends '%' in SQL, so the prefix matches every
     * notification_date that begins with it. Rows come back in notification_date order with an _id
     * column for adapters, and the caller closes the cursor.
     */
    public final Cursor findDosesForDay(String dateCondition) {
        String query = "SELECT *, id as _id FROM dose WHERE notification_date LIKE ? || '%' order by notification_date;";
        return getReadableDatabase().rawQuery(query, new String[]{String.valueOf(dateCondition)});
    }

    /**
     * Returns every measurement row, not filtered by user_id, in the column order of the
     * measurement table. An empty table yields an empty list.
     */
    public final ArrayList<Measurement> getAllMeasurements(){
        ArrayList<Measurement> measurements = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM measurement;", null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                int measurementId = cursor.getInt(0);
                Calendar measurementDate = DateTimeFormat.getStringToDateAndTime(cursor.getString(1));
                int diastolicPressure = cursor.getInt(2);
                int systolicPressure = cursor.getInt(3);
                int pulse = cursor.getInt(4);
                String note = cursor.getString(5);
                int onDrugs = cursor.getInt(6);
                int userId = cursor.getInt(7);
                int existStatus = cursor.getInt(8);
                int syncStatus = cursor.getInt(9);
                int source = cursor.getInt(10);

                Measurement measurement = new Measurement(measurementId, measurementDate, diastolicPressure, systolicPressure, pulse, note, onDrugs, userId, existStatus, syncStatus, source);
                measurements.add(measurement);

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return measurements;
    }

    /**
     * Limited to the logged-in user. A missing row or a dosage that belongs to another user gives
     * null through parseDosageFromCursor.
     */
    public Dosage findDosage(int dosageId) {
        Cursor dosageCursor = execute(String
                .format(Utils.PL, "SELECT * FROM dosage WHERE id=%d AND user_id = %d", dosageId, getLoggedUserId()));
        dosageCursor.moveToFirst();
        return parseDosageFromCursor(dosageCursor);

    }

    public Dose getDoseWithId(int doseId) {
        Cursor cursor = execute(String.format(Utils.PL,
                "SELECT * FROM dose where id = %d", doseId));
        // From the initial before-first position, moveToNext lands on the first row, just as
        // moveToFirst would.
        cursor.moveToNext();
        Dose dose = Dose.parseDoseFromCursor(cursor);
        int dosageId = dose.dosageId;
        // Attaches the parent dosage, which is null when findDosage finds no row for the logged-in
        // user.
        Dosage dosage = findDosage(dosageId);
        dose.dosage = dosage;
        return dose;
    }
}
