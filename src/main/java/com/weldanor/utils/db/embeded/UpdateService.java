/*
 * Checks for and installs database updates from inside a started Android service. Each start
 * command, allowed to check at most once per ten minutes, runs an AskForUpdateTask off the main
 * thread. Its result reaches a callback which, depending on the user's frequency setting and the
 * app's quiet-update flag, either runs a DoUpdateTask at once or posts a question notification
 * whose buttons are broadcasts caught by a receiver the service registers. Both tasks extend
 * UpdateTask, which holds the context weakly, draws progress into notification 1234 on the shared
 * update channel and hands the result to a callback on the main thread. Static fields keep the
 * channel and the running check task across service starts.
 */
package com.weldanor.utils.db.embeded;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DbFileOperations.UpdateData;
import com.weldanor.utils.db.embeded.DbFileOperations.UpgradeState;
import com.weldanor.utils.updateDbWithReminders.CriticalUpdateActivity;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;

import io.sentry.Sentry;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Works as a started service only: all the work of a start happens in onStartCommand and the tasks
 * it launches, and the receiver it registers lives until the next question or onDestroy.
 */
public class UpdateService extends Service {

    public static OnUpdateListener onUpdateListener;
    /**
     * Created once per process by createNotificationChannel and reused afterwards, so the channel
     * is registered with the system only the first time a notification is prepared.
     */
    public static NotificationChannel updateNotificationChannel;
    /**
     * Shared by every start of the service, so a new check is launched only when none is pending
     * or running; a running one just gets the newest callback.
     */
    public static AskForUpdateTask askForUpdateTask;

    public interface OnUpdateListener {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService intents.
        return null;
    }

    /**
     * Receiver for the answer buttons of the current update question; set in onStartCommand and
     * unregistered in onDestroy or when a new question replaces it.
     */
    public BroadcastReceiver broadcastReceiver;
    /**
     * Application resolved from this service's context on each start; the receiver compares it
     * with the one resolved from the broadcast's context before opening the update screen.
     */
    public UpdateUtils.Application app;

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged and reported, so super.onDestroy is still reached.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d("UPDATE RECEIVER", "Receiver not registered");
            SentryUtils.logSentryDefaultError(this, e, "Błąd bazy danych", "Błąd odrejestrowywania broadcastReceivera", null);
        }
        super.onDestroy();
    }

    // ta metoda jest wywoływana przy starcie serwisu i gdy funkcja startService jest wykonana
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent comes when the system recreates the sticky service; no check is made for
        // it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        app = UpdateUtils.Application.fromContext(this);
        SharedPreferences data = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // The previous check time is read before the current time is written; since the write
        // comes before the comparison, every start, even one that skips the check, moves the
        // ten-minute window forward.
        long lastCheckTime = data.getLong("LAST_CHECK_TIME", 0);
        SharedPreferences.Editor editor = data.edit();
        long now = System.currentTimeMillis();
        editor.putLong("LAST_CHECK_TIME", now);
        // These two flags go to the package-named preferences, separate from the default
        // preferences used below; apply writes them asynchronously.
        editor.putBoolean("UPDATE_FROM_NOTIFICATION", true);
        editor.putBoolean("UPDATE_FROM_APP", false);
        editor.apply();
        // sprawdzenie aktualizacji nie częściej niż co 10 minut
        if (now - lastCheckTime >= 600000L) {
            // Important: update bazy danych nie może być wykonywany w wątku głównym,
            // bo zablokuje go do czasu zakończenia operacji
            Callback<UpgradeState> updateCheckCallback = type -> {
                // Zapytanie webserwisu okazało się udane: w type przekazany zostaje wynik
                Log.d("UPDATE_TYPE", type.name());

                // Set only when the critical-update screen was actually opened, so a critical
                // result still reaches the prompt below even when the frequency setting forbids
                // it.
                boolean criticalUpdateStarted = false;

                // Only CRITICAL and TO_UPDATE go on; UP_TO_DATE, ERROR and any other state end the
                // callback here with no notification.
                switch (type) {
                    case CRITICAL: // jeśli aktualizacja jest krytyczna, to zadaj pytanie o natychmiastowe jej pobranie
                        // gdy aplikacja na to pozwala, przejdź do okna krytycznej aktualizacji
                        if (this.app != null && this.app.allowCriticalUpdate()) {
                            Intent criticalIntent = new Intent(this, CriticalUpdateActivity.class);
                            criticalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(criticalIntent);
                            criticalUpdateStarted = true;
                        }
                        break;
                    case TO_UPDATE:
                        break;
                    default: // jeśli wystąpił błąd lub baza jest aktualna, nie jest wykonywane nic
                        return;
                }

                // zadaj pytanie użytkownikowi zgodnie z ustawieniami aplikacji
                boolean allowUpdate = false;
                // automatyczne wykrycie i pobranie aktualizacji tylko we wskazanym czasie
                SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(this);
                // Defaults to "1", any time of day, when the user never chose a frequency.
                String updateFrequency = "1";
                if (userSettings.contains("updateFrequency")) {
                    updateFrequency = userSettings.getString("updateFrequency", "1");
                }
                // A value other than "1", "2" or "3" leaves allowUpdate false, so only a critical
                // update that opened its screen can continue.
                switch (updateFrequency) {
                    case "1": // cala doba
                        allowUpdate = true;
                        break;
                    case "2": // co 3 dni
                        long lastQuery = userSettings.getLong("LAST_QUERY_TIME_KEY", 0);
                        // 259200000 ms is three days (3 × 24 × 3600 × 1000); the query time is
                        // stored only once the window has passed, e.g. a last query two days ago
                        // keeps allowUpdate false and the old time.
                        allowUpdate = System.currentTimeMillis() - lastQuery > 259200000L;
                        if (allowUpdate) {
                            SharedPreferences.Editor queryTimeEditor = userSettings.edit();
                            queryTimeEditor.putLong("LAST_QUERY_TIME_KEY", System.currentTimeMillis());
                            queryTimeEditor.apply();
                        }
                        break;
                    case "3": // tylko raz, przy starcie aplikacji
                        // The start-up flag is consumed: the first callback after it was set
                        // allows the prompt and clears it, so later checks in the same run do not.
                        allowUpdate = Utils.showAtStart;
                        Utils.showAtStart = false;
                        break;
                }
                // jeśli użytkownik ustawił tak, aby pobieranie aktualizacji było wykonywane tu i teraz, to zadaj pytanie
                if (criticalUpdateStarted | allowUpdate) {
                    // jeżeli natomiast nie chcemy zadawać pytań, to wykonaj cichą (w tle) aktualizację
                    if (app.isQuietUpdate()) {
                        // Quiet mode: ASK_FOR_UPDATE is cleared and the download starts at once,
                        // with no question.
                        SharedPreferences.Editor askEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        askEditor.putBoolean("ASK_FOR_UPDATE", false);
                        askEditor.apply();

                        // After the download the callback replaces the DataBase singleton:
                        // getInstance, then the cached instance is dropped and getInstance is
                        // called again, so the next instance is built after the update finished.
                        new DoUpdateTask(this, s -> {
                            // po aktualizacji utwórz od nowa instancję bazy danych
                            DataBase.getInstance(this);
                            DataBase.instance = null;
                            DataBase.getInstance(this);
                        }).execute();

                    } else {
                        // Pokaż pytanie o aktualizację

                        Notification notification;
                        // Same id as the channel that createNotificationChannel registers, so the
                        // question is posted on that channel.
                        String NOTIFICATION_CHANNEL_ID = "UPDATE_NOTIFICATION_CHANNEL_ID";
                        final NotificationCompat.Builder b = createNotyficationBase(this, NOTIFICATION_CHANNEL_ID);
                        NotificationCompat.Action negative, positive;

                        // Both action names end with app.name(), so the receiver reacts only to
                        // the buttons built for this application's question.
                        String KEY_NOT_NOW = String.format("%s%s", "KEY_LATER", app.name()),
                                KEY_NOW = String.format("%s%s", "KEY_NOW", app.name());

                        // Request codes 2 and 1 keep the two PendingIntents apart; FLAG_ONE_SHOT
                        // lets each be sent once and FLAG_UPDATE_CURRENT refreshes an existing one
                        // with the same code.
                        final PendingIntent later = PendingIntent.getBroadcast(this, 2, new Intent(KEY_NOT_NOW).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        final PendingIntent nowIntent = PendingIntent.getBroadcast(this, 1, new Intent(KEY_NOW).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                        IntentFilter filter = new IntentFilter();
                        filter.addAction(KEY_NOT_NOW);
                        filter.addAction(KEY_NOW);

                        // Kept in a field so onDestroy can unregister it; the one of an earlier
                        // question is unregistered before it is replaced.
                        if (this.broadcastReceiver != null) unregisterReceiver(this.broadcastReceiver);
                        // Built anew for each question because it captures this question's action
                        // names.
                        this.broadcastReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Later only hides the question notification; the receiver stays
                                // registered until the next question or onDestroy.
                                if (KEY_NOT_NOW.equals(intent.getAction())) {
                                    UpdateActivity.hideNotyfication(context);
                                } else if (KEY_NOW.equals(intent.getAction())) {
                                    // The application is resolved again from the receiving context
                                    // and must be the same as this service's before the update
                                    // screen opens.
                                    final UpdateUtils.Application receiverApp = UpdateUtils.Application.fromContext(context);
                                    // aktualizuj tylko dla aplikacji, dla której uruchomiono serwis
                                    if (receiverApp == UpdateService.this.app) {
                                        // pokazuj bieżące okno aktualizacji
                                        Intent updateIntent = new Intent(UpdateService.this, UpdateActivity.class);
                                        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        // NEXT_ACTIVITY is put as an explicit null Serializable.
                                        updateIntent.putExtra("NEXT_ACTIVITY", (Serializable) null);
                                        startActivity(updateIntent);
                                    }
                                }
                            }
                        };
                        // Registered before the notification is posted, so a button pressed at
                        // once is already caught.
                        registerReceiver(this.broadcastReceiver, filter);

                        {
                            // Later is added first so it is the first action button and Now the
                            // second.
                            negative = new NotificationCompat.Action(R.drawable.ic_close, getString(R.string.updateLater), later);
                            b.addAction(negative);
                        }
                        {
                            positive = new NotificationCompat.Action(R.drawable.ic_do_update, getString(R.string.updateNow), nowIntent);
                            b.addAction(positive);
                        }

                        // Tapping the notification body sends the same one-shot broadcast as the
                        // Now button.
                        b.setContentIntent(nowIntent);
                        b.setCategory(NotificationCompat.CATEGORY_STATUS);
                        notification = b.build();
                        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // The channel is ensured right before notify; id 1234 is shared with the
                        // tasks' progress notifications, so a later progress notification replaces
                        // this question.
                        createNotificationChannel(this, manager);
                        if (manager != null)
                            manager.notify(1234, notification);

                    }
                }
            };
            // A new check starts only when none exists or the previous one finished; a pending or
            // running task is reused instead of starting a second one.
            if (askForUpdateTask == null || askForUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                (askForUpdateTask = new AskForUpdateTask(this, updateCheckCallback)).execute();
            }
            // trwające zadanie przekazuje wynik do najnowszego wywołania
            if (askForUpdateTask != null)
                askForUpdateTask.callback = updateCheckCallback;
        }
        // Sticky: the system may recreate the service after killing it and then calls
        // onStartCommand with a null intent, which is handled at the top.
        return Service.START_STICKY;
    }

    /**
     * Below Android O nothing happens, since channels exist only from O on; there the channel is
     * built with default importance and no lights, vibration or sound.
     */
    public static void createNotificationChannel(@NonNull Context context, NotificationManager notificationManager) {
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.O)) {
            if (updateNotificationChannel == null) {
                updateNotificationChannel = new NotificationChannel("UPDATE_NOTIFICATION_CHANNEL_ID",
                        context.getString(R.string.dbUpdate),
                        NotificationManager.IMPORTANCE_DEFAULT);
                updateNotificationChannel.setDescription(context.getString(R.string.updateDbDescr));
                updateNotificationChannel.enableLights(false);
                updateNotificationChannel.enableVibration(false);
                updateNotificationChannel.setSound(null, null);
                // Registration happens once per process because the static field stays set
                // afterwards.
                notificationManager.createNotificationChannel(updateNotificationChannel);

            }
        }
    }

    /**
     * Builds the part shared by every update notification, namely title, text, icons and low
     * priority; callers add progress, actions and content intent and call build themselves.
     */
    @NonNull
    public static NotificationCompat.Builder createNotyficationBase(@NonNull Context context, String NOTIFICATION_CHANNEL_ID) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        // The title is the app name directly followed by updateIsReady, with no separator added
        // here.
        b.setContentTitle(context.getString(R.string.app_name)
                .concat(context.getString(R.string.updateIsReady)));
        b.setContentText(context.getString(R.string.updateReadyToDownload));
        b.setSmallIcon(R.drawable.update_icon);
        b.setPriority(NotificationCompat.PRIORITY_LOW);
        // Category is set to progress here; the question notification overrides it with status.
        b.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        return b;
    }

    /**
     * Adds a progress listener for callers that show progress themselves; the base class still
     * redraws the notification first.
     */
    @SuppressWarnings("deprecation")
    public static class DoUpdateTaskWithProgress extends DoUpdateTask {

        public Callback<Integer> progressListener = null;

        public DoUpdateTaskWithProgress(Context context, Callback<UpgradeState> callback) {
            super(context, callback);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only a call with exactly one value is forwarded, e.g. publishProgress(42) gives the
            // listener 42.
            if (progressListener != null && values.length == 1)
                progressListener.callback(values[0]);
        }
    }

    /**
     * Checks and downloads the update in one task, passing itself to upgradeFile as the progress
     * callback.
     */
    @Deprecated
    public static class DoUpdateTask extends UpdateTask<UpgradeState> implements Callback<Integer> {

        public DoUpdateTask(Context context, Callback<UpgradeState> callback) {
            super(context, callback);
        }

        @Override
        public void callback(Integer progress) {
            // Called from the download thread; publishProgress hands the value to onProgressUpdate
            // on the main thread, which redraws the notification.
            this.publishProgress(progress);
        }

        @Override
        public UpgradeState doInBackground(Void... voids) {
            final DataBase mainDataBase = DataBase.getInstance(weakContext.get());
            // Server data is requested for the version of the installed database.
            UpdateData updateServerData = this.app.getUpdateServerData(mainDataBase.getVersion(weakContext.get()));
            // When the server returns no data the task reports TO_UPDATE without downloading,
            // while AskForUpdateTask reports UP_TO_DATE in that case.
            UpgradeState upgradeState = UpgradeState.TO_UPDATE; // starting optimistically
            if (updateServerData != null) {
                    upgradeState = mainDataBase.updateExists(weakContext.get(), updateServerData.check);
                    // Both TO_UPDATE and CRITICAL lead to a download; any other state from
                    // updateExists is returned unchanged.
                    if (upgradeState == UpgradeState.TO_UPDATE || upgradeState == UpgradeState.CRITICAL) {
                        String updateUrl = null;
                        try {
                            updateUrl = updateServerData.update.getUrl(weakContext.get());
                            int nCheckVersion;

                            // A second server call gives the version put into the link;
                            // replaceFirst changes only the first "&db=" with any dashes and
                            // digits after it, e.g. "...&db=-3&x=1" with version 57 becomes
                            // "...&db=57&x=1", and a link without "&db=" stays as it was.
                            nCheckVersion = DataBase.checkDbVersionNumber(weakContext.get(), UpdateUtils.Application.getCheckDbVersionUrl(weakContext.get()));
                            // podmień numer wersji bazy danych w linku do pobierania
                            updateUrl = updateUrl.replaceFirst("&db=-*[0-9]*", String.format(Utils.PL, "&db=%d", nCheckVersion));
                            // upgradeFile reports progress through this task's callback; when it
                            // returns without exception a critical update is also reported as
                            // TO_UPDATE.
                            mainDataBase.upgradeFile(weakContext.get(), updateUrl, this);
                            upgradeState = UpgradeState.TO_UPDATE;
                        } catch (IOException e) {
                            // An IOException from the URL, the version check or the download is
                            // logged and sent to Sentry with the URL, if it was obtained, and the
                            // state at failure, and the result becomes ERROR.
                            Log.e(DataBase.class.getName(), e.getMessage(), e);
                            HashMap<String, String> extra = new HashMap<>();
                            if (updateUrl != null)
                                extra.put("url", updateUrl);
                            extra.put("upgradeState", upgradeState.name());
                            Context context = weakContext.get();
                            SentryUtils.createBreadcrumb(context, "Błąd aktualizacji", "Błąd sprawdzania obecności aktualizacji", extra, null);
                            Sentry.captureException(e);
                            // Breadcrumbs are cleared right after the capture so they do not
                            // attach to later, unrelated events.
                            Sentry.clearBreadcrumbs();
                            upgradeState = UpgradeState.ERROR;
                        }
                    }
            }

            return upgradeState;
        }

        /**
         * Runs on the main thread after doInBackground: shows the outcome, then calls the base to
         * deliver the result to the callback, then stores two flags.
         */
        @Override
        public void onPostExecute(UpgradeState result) {
            String message;
            // proces uaktualnienia zakończyło się powodzeniem, co przekazuje result do aktywności
            if (result == UpgradeState.TO_UPDATE && weakContext.get() != null) {
                message = weakContext.get().getString(R.string.resultDataExecuteSucceed);
                // Progress -1 makes the final notification plain: the bar is cleared with
                // setProgress(0, 0, false) and the percent text removed.
                int progress = PROGRESS_INDETERMINATE;
                Context context = weakContext.get();
                if (!UpdateUtils.Application.fromContext(context).isQuietUpdate()) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    createNotificationChannel(context, manager);
                    NotificationCompat.Builder b = createNotyficationBase(context, "UPDATE_NOTIFICATION_CHANNEL_ID");
                    b.setProgress(100, progress, false);
                    b.setContentText(message);
                    b.setContentInfo(String.format(Utils.PL, "%d %%", progress));
                    b.setAutoCancel(true);

                    Intent intent = new Intent(KEY_CLOSE).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The content intent sends the KEY_CLOSE broadcast with request code 2, and
                    // auto-cancel removes the notification on tap.
                    PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_ONE_SHOT);
                    b.setContentIntent(sender);
                    if (progress == PROGRESS_INDETERMINATE) {
                        b.setProgress(0, 0, false);
                        b.setContentInfo(null);
                    }
                    if (manager != null)
                        manager.notify(1234, b.build());
                }
                // Done in quiet mode too, since it sits outside the notification branch.
                DB.images.clear(); // delete all images

            } else if (result == UpgradeState.UP_TO_DATE) {
                // An up-to-date result hides the question notification and tells the user by a
                // toast, with no progress notification.
                UpdateActivity.hideNotyfication(weakContext.get());
                Context context = weakContext.get();
                Toast.makeText(context, R.string.databaseActual, Toast.LENGTH_SHORT).show();
            } else {
                // ERROR and any other result end with the failure text in the same notification
                // layout.
                message = weakContext.get().getString(R.string.resultDataExecuteFailed);
                int progress = PROGRESS_INDETERMINATE;
                Context context = weakContext.get();
                if (!UpdateUtils.Application.fromContext(context).isQuietUpdate()) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    createNotificationChannel(context, manager);
                    NotificationCompat.Builder b = createNotyficationBase(context, "UPDATE_NOTIFICATION_CHANNEL_ID");
                    b.setProgress(100, progress, false);
                    b.setContentText(message);
                    b.setContentInfo(String.format(Utils.PL, "%d %%", progress));
                    b.setAutoCancel(true);

                    Intent intent = new Intent(KEY_CLOSE).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_ONE_SHOT);
                    b.setContentIntent(sender);
                    if (progress == PROGRESS_INDETERMINATE) {
                        b.setProgress(0, 0, false);
                        b.setContentInfo(null);
                    }
                    if (manager != null)
                        manager.notify(1234, b.build());
                }
            }
            // The callback runs only after the notification is posted; in the quiet path of
            // onStartCommand it rebuilds the DataBase instance.
            super.onPostExecute(result);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(weakContext.get()).edit();

            editor.putBoolean("UPDATE_FINISHED", true);
            // SHOULD_SHOW_ADMOB is computed from the DB instance at this point, after the callback
            // ran.
            editor.putBoolean("SHOULD_SHOW_ADMOB", DB.getInstance(weakContext.get()).shouldShowAdMob(weakContext.get()));
            editor.apply();
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            if (weakContext.get() != null) {
                String message;
                // wysyłana notyfikacja
                message = weakContext.get().getString(R.string.gettingData);
                // With progress 0 the -1 branch below never runs, so the first notification shows
                // an empty bar and "0 %".
                int progress = 0;
                Context context = weakContext.get();
                // In quiet mode no notification is posted here or at any later stage.
                if (!UpdateUtils.Application.fromContext(context).isQuietUpdate()) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    createNotificationChannel(context, manager);
                    NotificationCompat.Builder b = createNotyficationBase(context, "UPDATE_NOTIFICATION_CHANNEL_ID");
                    b.setProgress(100, progress, false);
                    b.setContentText(message);
                    b.setContentInfo(String.format(Utils.PL, "%d %%", progress));
                    b.setAutoCancel(true);

                    Intent intent = new Intent(KEY_CLOSE).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_ONE_SHOT);
                    b.setContentIntent(sender);
                    if (progress == PROGRESS_INDETERMINATE) {
                        b.setProgress(0, 0, false);
                        b.setContentInfo(null);
                    }
                    if (manager != null)
                        manager.notify(1234, b.build());
                }
            }
        }

    }

    /**
     * Only asks whether an update exists; it downloads nothing and never publishes progress.
     */
    public static class AskForUpdateTask extends UpdateTask<DbFileOperations.UpgradeState> {

        public AskForUpdateTask(Context context, Callback<DbFileOperations.UpgradeState> callback) {
            super(context, callback);
        }

        @Override
        public DbFileOperations.UpgradeState doInBackground(Void... voids) {
            final DataBase mainDataBase = DataBase.getInstance(weakContext.get());
            DbFileOperations.UpgradeState result;
            // A missing database and missing server data both count as UP_TO_DATE, so the service
            // callback returns without prompting.
            if (mainDataBase == null) {
                // Baza danych nie została poprawnie zainicjalizowana
                result = DbFileOperations.UpgradeState.UP_TO_DATE;
            } else {
                UpdateData updateServerData = this.app.getUpdateServerData(mainDataBase.getVersion(weakContext.get()));
                if (updateServerData == null) {
                    result = DbFileOperations.UpgradeState.UP_TO_DATE;
                } else {
                    result = mainDataBase.updateExists(weakContext.get(), updateServerData.check);
                }
            }
            return result;
        }
    }

    /**
     * Void means execute() takes no input, Integer carries percent progress, and RESULT goes to
     * callback on the main thread.
     */
    public static abstract class UpdateTask<RESULT> extends AsyncTask<Void, Integer, RESULT> {
        /**
         * Public and mutable so onStartCommand can point a running check at its newest callback.
         */
        public Callback<RESULT> callback;
        public WeakReference<Context> weakContext; // weak context reference that help to avoid memory leaks
        /**
         * Resolved once at construction, while the context is still strongly held.
         */
        public UpdateUtils.Application app;

        public UpdateTask(Context context, Callback<RESULT> callback) {
            super();
            this.weakContext = new WeakReference<>(context);
            this.callback = callback;
            this.app = UpdateUtils.Application.fromContext(context);
        }

        @Override
        public void onPostExecute(RESULT result) {
            // A null callback is allowed; the result is then dropped.
            if (this.callback != null) {
                this.callback.callback(result);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Null or empty progress is ignored; otherwise only the first value is drawn, e.g. 42
            // gives a bar at 42 of 100 and "42 %".
            if ((values == null ? 0 : values.length) > 0) {
                String message;
                message = weakContext.get().getString(R.string.updatingInProgress);
                int progress = values[0];
                Context context = weakContext.get();
                if (!UpdateUtils.Application.fromContext(context).isQuietUpdate()) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

                    createNotificationChannel(context, manager);
                    NotificationCompat.Builder b = createNotyficationBase(context, "UPDATE_NOTIFICATION_CHANNEL_ID");
                    b.setProgress(100, progress, false);
                    b.setContentText(message);
                    b.setContentInfo(String.format(Utils.PL, "%d %%", progress));
                    b.setAutoCancel(true);
                    Intent intent = new Intent(KEY_CLOSE).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent sender = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_ONE_SHOT);
                    b.setContentIntent(sender);
                    // A -1 value here removes the bar and percent text, as at the end of
                    // DoUpdateTask.
                    if (progress == PROGRESS_INDETERMINATE) {
                        b.setProgress(0, 0, false);
                        b.setContentInfo(null);
                    }
                    // Id 1234 replaces the previous stage's notification instead of adding a new
                    // one.
                    if (manager != null)
                        manager.notify(1234, b.build());
                }
            }
        }
    }

    /**
     * Single-method handler used both for task results and for progress values; onStartCommand
     * passes lambdas.
     */
    public interface Callback<T> {
        void callback(T result);
    }

    /**
     * Broadcast action of the content intent of every progress notification, sent with request
     * code 2 and FLAG_ONE_SHOT.
     */
    public static final String KEY_CLOSE = "KEY_CLOSE";

    // postęp -1 oznacza notyfikację bez paska postępu
    private static final int PROGRESS_INDETERMINATE = -1;
}
