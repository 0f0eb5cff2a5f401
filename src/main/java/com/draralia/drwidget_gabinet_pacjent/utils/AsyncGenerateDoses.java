/*
 * Expands a dosage into individual doses in the background, saves them to the local database and
 * schedules reminders for the nearest ones. onPreExecute shows a non-cancellable spinner on the
 * activity. doInBackground creates one dose per default dosage for each scheduled day, inserts
 * them and calls NotificationHandler.prepareNotifications for up to ten doses. onPostExecute
 * closes the spinner and shows a success dialog chosen by caller. The activity is held through a
 * WeakReference, so the task itself does not keep it reachable.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Gravity;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;
import com.draralia.drwidget_gabinet_pacjent.views.DoctorProgressSpinnerDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class AsyncGenerateDoses extends AsyncTask<Dosage, Void, Object> {

    public WeakReference<Activity> weakActivity;
    public Integer caller;
    public DoctorProgressSpinnerDialog progressDialog;

    public AsyncGenerateDoses(int callerForToast, Activity activity) {
        caller = callerForToast;
        weakActivity = new WeakReference<>(activity);
    }

    @Override
    public Object doInBackground(Dosage... params) {
        // Only the first dosage passed to execute is handled.
        Dosage dosage = params[0];
        ArrayList<DefaultDosage> defaultDosages = dosage.frequency.defaultDosages;
        Context ctx = weakActivity.get();
        Frequency frequency = dosage.frequency;
        String drugName = dosage.drug.name;
        ArrayList<Dose> doses = new ArrayList<>();
        Calendar endDate = dosage.endDate;
        Calendar startDate = dosage.startDate;
        Calendar currentDate = DateTimeFormat.getCurrentDateStart();

        // Keeps the later of startDate and today's midnight, so no doses are generated for past
        // days. compareTime ranks null lowest, so a null startDate falls back to today; on a tie
        // startDate is kept.
        Calendar earliestTimeCalendar = null;
        for (Calendar time : new Calendar[]{startDate, currentDate}) {
            if (compareTime(time, earliestTimeCalendar) > 0) {
                earliestTimeCalendar = time;
            }
        }
        // currDay is the chosen Calendar itself, not a copy, so the add below moves that object
        // forward.
        Calendar currDay = earliestTimeCalendar;

        // Example: starting on a Monday with dayInterval 2 and endDate later that Friday gives
        // doses on Monday, Wednesday and Friday, with one dose per default dosage on each of those
        // days.
        while (!currDay.after(endDate)) {
            for (DefaultDosage defaultDosage : defaultDosages) {
                Dose dose = new Dose(drugName, dosage);

                // Takes the date from currDay and the hour and minute from the default dosage,
                // with seconds zero. Milliseconds keep whatever Calendar.getInstance had.
                Calendar tmpDay = Calendar.getInstance();
                tmpDay.set(currDay.get(Calendar.YEAR), currDay.get(Calendar.MONTH), currDay.get(Calendar.DAY_OF_MONTH),
                        defaultDosage.time.get(Calendar.HOUR_OF_DAY), defaultDosage.time.get(Calendar.MINUTE),
                        0);
                dose.amount = defaultDosage.count;
                dose.notificationDate = tmpDay;
                doses.add(dose);
            }
            currDay.add(Calendar.DAY_OF_MONTH, frequency.dayInterval);

        }

        // Each insert runs in its own transaction. insertOrThrow ends the task at the first
        // failing row, so rows inserted before it stay saved.
        for (Dose dose : doses) {
            LocalDB db = LocalDB.getInstance(ctx);
            SQLiteDatabase wdb = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Stored in the yyyy-MM-dd HH:mm:ss form that prepareNotifications compares as text.
            String date = DateTimeFormat.getDateAndTimeToString(dose.notificationDate);
            values.put("notification_date", date);
            values.put("dosage", dose.dosage.id);
            values.put("drug_name", dose.drugName);
            values.put("amount", dose.amount);

            wdb.beginTransaction();
            try {
                wdb.insertOrThrow("dose", null, values);
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
            }
        }
        // Any flag other than FLAG_CANCEL_CURRENT schedules, so this enqueues reminders for the
        // logged user's next ten future doses of all dosages, not only this one.
        NotificationHandler.prepareNotifications(ctx, PendingIntent.FLAG_UPDATE_CURRENT, 10);
        return 0L;
    }

    /**
     * Null-tolerant ordering: identical references give 0, and null ranks below any Calendar.
     * Otherwise Calendar.compareTo orders by instant.
     */
    private int compareTime(Calendar reference, Calendar timestamp) {
        if (reference == timestamp)
            return 0;
        if (reference == null)
            return -1;
        if (timestamp == null)
            return 1;

        return reference.compareTo(timestamp);
    }

    @Override
    public void onPostExecute(Object result) {
        // A failed dismiss is printed and reported through SentryUtils instead of propagating.
        if (progressDialog != null &&
                progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                SentryUtils.logSentryDefaultError(weakActivity.get(),
                        ex,
                        "Dialog",
                        "Błąd zamykania dialogu",
                        null);
            }

        }

        // Callers 0 and 1 choose the success message; other values show nothing, as does a gone
        // activity (destroyed or recreated meanwhile).
        Activity activity = weakActivity.get();
        if (activity != null) switch (caller) {
            case 0:
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(activity,
                        activity.getString(R.string.info),
                        activity.getString(R.string.sharing_get_dosage_success),
                        null,
                        Gravity.START);
                break;

            case 1:
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(activity,
                        activity.getString(R.string.info),
                        activity.getString(R.string.edit_dosage_success),
                        null,
                        Gravity.START);
                break;
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the activity must still be present, since
        // its getString is called directly.
        progressDialog = new DoctorProgressSpinnerDialog(weakActivity.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(weakActivity.get().getString(R.string.loader_dialog_title));
        progressDialog.setMessage(weakActivity.get().getString(R.string.generate_loader_dialog_text));
        // Not cancellable, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
