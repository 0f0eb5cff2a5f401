/*
 * Runs the embedded database update behind a progress dialog. onCreate reads three flags from the
 * package-named preferences, logs a shortcut event in one case, then calls updateDatabase.
 * updateDatabase finds or creates an UpdateDialog tagged with the class name and passes it an
 * optional NEXT_ACTIVITY taken from the intent extras. That dialog starts a single
 * AskForUpdateTask, using callbacks it built earlier. While the activity is resumed, a receiver
 * cancels notification 1234 on "KEY_CLOSE". On destroy the activity recomputes "SHOULD_SHOW_ADMOB"
 * into the default preferences.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.HashMap;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Cancels the notification with id 1234. The null check covers a missing NotificationManager.
     */
    public static void hideNotyfication(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1234);
        }
    }

    /**
     * The body is empty and never calls super, so nothing is written into outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        final boolean fromNotification = sp.getBoolean("UPDATE_FROM_NOTIFICATION", false);
        final boolean fromApp = sp.getBoolean("UPDATE_FROM_APP", false);
        final boolean firstUpdate = sp.getBoolean("FIRST_UPDATE", true);
        // True only when all three conditions hold: the update was not started from the app, not
        // started from a notification, and FIRST_UPDATE is stored as false. FIRST_UPDATE defaults
        // to true, so when the key is absent no event is sent.
        final boolean closeApp = !fromApp && !fromNotification && !firstUpdate;

        if (closeApp) {
            TrackingApplication.trackerEvent("AppShortcuts", "Aktualizacja");
        }
        updateDatabase();
    }

    @Override
    public void onDestroy() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The flag comes from the DB singleton and is written before super.onDestroy, while this
        // activity is still a valid context.
        editor.putBoolean("SHOULD_SHOW_ADMOB", DB.getInstance(this).shouldShowAdMob(this));
        editor.apply();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver listens only while the activity
        // is in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        if (broadcastReceiver != null) {
            final IntentFilter filter = new IntentFilter("KEY_CLOSE");
            filter.addAction("KEY_CLOSE");
            registerReceiver(broadcastReceiver, filter);
        }
    }

    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every other action is ignored.
            if ("KEY_CLOSE".equals(action)) {
                hideNotyfication(context);
            }
        }
    };

    public final void updateDatabase() {

        {
            SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.apply();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Bundle extras = getIntent().getExtras();
        Class<?> nextActivity = null;

        if (extras != null && extras.containsKey("NEXT_ACTIVITY")) {
            // The extra is expected to hold a Class object. Any other serializable value fails
            // this cast.
            nextActivity = (Class<?>) extras.getSerializable("NEXT_ACTIVITY");
        }

        String dialogReference = this.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        // The cast assumes that whatever fragment carries this tag is a ProgressDialogFragment.
        FragmentDialogUtil.ProgressDialogFragment dialog = (FragmentDialogUtil.ProgressDialogFragment) manager.findFragmentByTag(dialogReference);

        if (dialog == null) {

            // Both branches build an UpdateDialog, so the NEXT_ACTIVITY argument key is always
            // present. It holds null when the intent supplied no class.
            if (nextActivity != null) {
                UpdateDialog newFragment;
                Bundle bundle;

                newFragment = new UpdateDialog();
                bundle = new Bundle();

                bundle.putSerializable("NEXT_ACTIVITY", nextActivity);

                newFragment.setArguments(bundle);

                dialog = newFragment;
            } else {
                UpdateDialog newFragment;
                Bundle bundle;

                newFragment = new UpdateDialog();
                bundle = new Bundle();

                bundle.putSerializable("NEXT_ACTIVITY", null);

                newFragment.setArguments(bundle);

                dialog = newFragment;
            }
        }
        // An IllegalStateException from show is caught and reported to Sentry. The report carries
        // the class name and, when one was given, the next activity's canonical name, instead of
        // crashing the activity.
        try {
            dialog.show(manager, dialogReference);

            // The reset happens only if the fragment's progress view already exists.
            if (dialog != null && dialog.progress != null) {
                dialog.progress.setProgress(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            HashMap<String, String> data = new HashMap<>();

            if (nextActivity != null) data.put("następna aktywność", nextActivity.getCanonicalName());

            data.put("nazwa klasy", dialogReference);
            SentryUtils.logSentryDefaultError(this, e, "Błąd bazy danych", "Błąd aktualizacji bazy", data);
        }
    }

    /**
     * Holds the state of one update run. update stays null until an update task is assigned, and
     * askUpdate keeps the version check from being started twice.
     */
    public static class UpdateDialog extends FragmentDialogUtil.ProgressDialogFragment {
        public UpdateService.DoUpdateTaskWithProgress update = null;
        public UpdateService.Callback<DbFileOperations.UpgradeState> updateResultState = null;
        public UpdateService.Callback<Integer> updateProgress = null;
        public UpdateService.AskForUpdateTask askUpdate;


        @Override
        public Dialog getDialog() {
            // The cast assumes the superclass creates a ProgressDialog. The message is reapplied
            // on every call, so it stays current after recreation.
            ProgressDialog ret = (ProgressDialog) super.getDialog();
            if (ret != null) {
                ret.setMessage(getString(R.string.ud_doing_message));
            }
            return ret;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            final FragmentActivity activity = getActivity();
            // A check starts only when no update task exists and no check was started by this
            // instance. A second call to onActivityCreated on the same instance therefore starts
            // nothing.
            final boolean updateInProgress = update != null;
            if (!updateInProgress && askUpdate == null) {
                askUpdate = new UpdateService.AskForUpdateTask(getActivity(),
                        new UpdateCheckResultCallback(this, activity));
                askUpdate.execute();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Callbacks are built in onCreate, which runs before onActivityCreated, so they
            // already exist when DoUpdateTaskWithProgress receives them.
            updateResultState = new UpdateResultCallback(this);
            updateProgress = new UpdateProgressCallback(this);
        }

        /**
         * Resolves the resource to its localized text and sends it as the answer label. For
         * example, passing R.string.yes sends that string's text with the "Update_question" event.
         */
        public final void reportUpdateQuestionToGAorFirebase(int answerTextResId) {
            Resources r = getResources();
            String answer = r.getString(answerTextResId);
            TrackingApplication.trackerEvent("Alert", "Update_question", answer);
        }
    }

}
