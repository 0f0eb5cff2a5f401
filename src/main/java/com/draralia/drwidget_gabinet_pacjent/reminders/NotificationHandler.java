/*
 * Schedules and shows dose reminders through WorkManager. prepareNotifications queries the logged
 * user's upcoming doses from the local database. For each dose it either cancels that dose's work
 * by tag, or enqueues a one-time request of this worker delayed until the dose's notification
 * time, carrying the drug name, application name and dose id. When the request runs, doWork reads
 * those values back and posts a high-importance notification with take and miss actions. The
 * notification manager and channel live in static fields, so later runs in the same process reuse
 * them once set.
 */
package com.draralia.drwidget_gabinet_pacjent.reminders;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NotificationHandler extends Worker {

    /**
     * Shared by all workers in the process; fetched lazily on the first doWork that reaches it and
     * kept afterwards.
     */
    public static NotificationManager notificationManager;
    /**
     * Built once per process on Android O and later; the null check below stops the channel setup
     * from repeating on later runs.
     */
    public static NotificationChannel notificationChannel;
    public final Context context;

    public NotificationHandler(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        // Keys match those written by prepareNotifications.
        String appName = getInputData().getString("APP_NAME");
        String title = getInputData().getString("DOSE_EXTRA");
        // DOSE_ID arrives as a long and is narrowed to int; a missing value gives 0. The int
        // serves both as notification id and as PendingIntent request code, so each dose owns one
        // notification slot.
        int idNotification = (int) getInputData().getLong("DOSE_ID", 0);

        System.out.println("juuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu");

        // Posts only when the request was enqueued by this same application, compared by enum
        // name; otherwise the work ends without a notification. appName must be non-null here
        // because equals is called on it.
        if (context != null && appName.equals(UpdateUtils.Application.fromContext(context).name())) {

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // SINGLE_TOP reuses a MainActivity already on top of the task, so it receives the new
            // DOSE_ID extra instead of a second copy being started.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            System.out.println("mmmmmmmmmmmmmm " + idNotification + " " + title);
            notificationIntent.putExtra("DOSE_ID", idNotification);

            // Plain action broadcasts; a receiver registered for TAKE_NOTIFICATION or
            // MISS_NOTIFICATION can read DOSE_ID to know which dose was answered.
            Intent takeIntent = new Intent("TAKE_NOTIFICATION");
            takeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            takeIntent.putExtra("DOSE_ID", idNotification);

            Intent missIntent = new Intent("MISS_NOTIFICATION");
            missIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            missIntent.putExtra("DOSE_ID", idNotification);

            // The same request code is used for all three PendingIntents. They stay distinct
            // because one targets an activity and the two broadcasts differ in action.
            // FLAG_ONE_SHOT lets each be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(context, idNotification, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);

            PendingIntent takePIntent = PendingIntent.getBroadcast(context, idNotification, takeIntent, PendingIntent.FLAG_ONE_SHOT);

            PendingIntent missPIntent = PendingIntent.getBroadcast(context, idNotification, missIntent, PendingIntent.FLAG_ONE_SHOT);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.O) && notificationChannel == null) {

                notificationChannel = new NotificationChannel("dose_notification_channel",
                        context.getString(R.string.getDrugDose),
                        NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription(context.getString(R.string.getDrugDose));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // Builds an android.resource URI from the package name and the raw sound
                // resource's numeric id.
                notificationChannel.setSound(Uri.parse(String.format(Utils.PL,
                        "android.resource://%s/%d", context.getPackageName(), R.raw.sound)),
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build());

                // Values are milliseconds alternating wait and vibrate, starting with a 100 ms
                // wait; one pass lasts 2800 ms in total.
                notificationChannel.setVibrationPattern(new long[]{
                        100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationChannel.setShowBadge(true);

                // Once a channel exists on the device, the system keeps its sound, vibration and
                // importance, so edits to these settings reach only fresh installs or a new
                // channel id.
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.createNotificationChannelGroup(
                        new NotificationChannelGroup(
                                "dose_notification_channel",
                                "Weź leki"
                        )
                );
            }

            // The channel id must equal the one created above. Before Android O, where channels do
            // not exist, the builder's own sound and defaults apply instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dose_notification_channel")
                    .setSmallIcon(R.drawable.reminder)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(context.getResources().getString(R.string.dose_reminder_title))
                    .setSound(Uri.parse(String.format(Utils.PL,
                            "android.resource://%s/%d", context.getPackageName(), R.raw.sound)))
                    .addAction(0, context.getResources().getString(R.string.dose_alert_take), takePIntent)
                    .addAction(0, context.getResources().getString(R.string.dose_alert_miss), missPIntent)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            // Using the dose id as notification id replaces a notification still showing for the
            // same dose rather than stacking a second one.
            notificationManager.notify(idNotification, builder.build());

        }

        // Success is returned in every branch, so WorkManager never retries, even when nothing was
        // posted.
        return Result.success();
    }

    /**
     * Cancels the reminder that was previously set and scheduled by the system.
     *
     * @param context context
     * @param id      dose id used as the work tag
     */
    public static void cancelReminder(Context context, int id) {
        // The tag is the dose id as text, the same tag prepareNotifications adds to each request.
        WorkManager.getInstance(context).cancelAllWorkByTag(String.valueOf(id));
    }

    /**
     * Loads up to howMany of the logged user's future doses, ordered by time. A notificationFlag
     * equal to FLAG_CANCEL_CURRENT cancels their reminders; any other value schedules them.
     */
    public static void prepareNotifications(Context ctx, int notificationFlag, int howMany) {
        LocalDB db = LocalDB.getInstance(ctx);
        Calendar currentDateTime = Calendar.getInstance();
        // Zero or negative counts still process one dose.
        int limit = (howMany <= 0) ? 1 : howMany;
        String currDateStr = DateTimeFormat.getDateToString(currentDateTime);
        final Calendar now = Calendar.getInstance();

        String currTimeStr = DateTimeFormat.sdf_time.format(now.getTime());
        // Gives a yyyy-MM-dd HH:mm:ss timestamp, the format AsyncGenerateDoses stores. Every field
        // is zero-padded and ordered from year down, so the SQL string comparison matches time
        // order.
        String sql_current = String.format("%s %s", currDateStr, currTimeStr);

        Log.d("LOGGED_USER_A", String.valueOf(db.getLoggedUserId()));

        // Joins each dose to its dosage to filter by the logged user and a dosage_status of at
        // most 1. Only doses strictly after now are returned, earliest first.
        String sql = String.format(Utils.PL, "SELECT d.id, " +
                        "d.notification_date, " +
                        "d.status, " +
                        "d.dosage, " +
                        "d.drug_name, " +
                        "d.amount " +
                        "FROM dose d " +
                        "JOIN dosage dd " +
                        "ON d.dosage = dd.id " +
                        "WHERE dd.dosage_status <= 1 " +
                        "AND d.notification_date > '%s' " +
                        "AND dd.user_id = %d " +
                        "order by d.notification_date " +
                        "limit %d;",
                sql_current,
                db.getLoggedUserId(),
                limit);

        Log.d("GET_REMINDERS", sql);

        Cursor cursor = db.execute(sql);
        while (cursor.moveToNext()) {
            Dose dose = Dose.parseDoseFromCursor(cursor);
            if (notificationFlag == PendingIntent.FLAG_CANCEL_CURRENT) {
                NotificationHandler.cancelReminder(ctx, dose.id);
            } else {
                Map<String, Object> dataToBackGround = new HashMap<>();
                dataToBackGround.put("DOSE_EXTRA", dose.drugName);
                dataToBackGround.put("APP_NAME", UpdateUtils.Application.fromContext(ctx).name());
                dataToBackGround.put("DOSE_ID", (long) dose.id);

                Data data = new Data.Builder().putAll(dataToBackGround).build();
                // fails early when the input data exceeds the allowed size
                Data.toByteArray(data);

                // Time left until the dose; for example, a dose at 12:00 with the clock at 11:45
                // gives 900000 ms.
                long initialDelay = dose.notificationDate.getTimeInMillis() - System.currentTimeMillis();

                // Tagging with the dose id lets cancelReminder find this request later.
                OneTimeWorkRequest reminderRequest = new OneTimeWorkRequest.Builder(NotificationHandler.class)
                        .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                        .addTag(String.valueOf(dose.id))
                        .setInputData(data)
                        .build();
                WorkManager.getInstance(ctx).enqueue(reminderRequest);
            }
        }

    }

}
