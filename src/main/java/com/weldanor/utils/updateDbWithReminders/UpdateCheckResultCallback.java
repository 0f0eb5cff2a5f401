/*
 * Reacts to the result of an update check. States other than CRITICAL or TO_UPDATE may show a
 * toast and are then passed on to the dialog's result callback. An available update starts at once
 * if the ASK_FOR_UPDATE preference is still false. Otherwise a yes/no question is shown, and its
 * listeners decide whether the same progress-tracked task runs.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateCheckResultCallback implements UpdateService.Callback {
    public final UpdateActivity.UpdateDialog dialog;
    public final Activity activity;

    public UpdateCheckResultCallback(UpdateActivity.UpdateDialog updateDialog, Activity activity) {
        this.dialog = updateDialog;
        this.activity = activity;
    }

    @Override
    public final void callback(Object obj) {
        DbFileOperations.UpgradeState state = (DbFileOperations.UpgradeState) obj;
        // This branch covers every state except CRITICAL and TO_UPDATE, for example UP_TO_DATE or
        // ERROR.
        if (state != DbFileOperations.UpgradeState.CRITICAL && state != DbFileOperations.UpgradeState.TO_UPDATE) {
            // An up-to-date message is shown only when the network is reachable. Without a network
            // the check proves nothing, so the next branch shows the no-connection message
            // instead. An ERROR state with a network shows no toast.
            if (state == DbFileOperations.UpgradeState.UP_TO_DATE && Utils.isNetworkAvailable(dialog.getContext())) {
                Toast.makeText(dialog.getActivity(), dialog.getString(R.string.databaseActual), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isNetworkAvailable(dialog.getContext())) {
                Toast.makeText(dialog.getActivity(), dialog.getString(R.string.noInternetConnectionFound), Toast.LENGTH_SHORT).show();
            }
            // The state goes on to the dialog's result callback whether or not a toast appeared. A
            // null callback is skipped.
            UpdateService.Callback<DbFileOperations.UpgradeState> updateResultState = dialog.updateResultState;
            if (updateResultState != null) {
                updateResultState.callback(state);
            }
        } else if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ASK_FOR_UPDATE", false)) {
            // First time: remember that the question was asked and update without asking
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            // The flag lives in the default shared preferences and defaults to false when missing.
            // Only the first available update skips the question; each later one reaches the else
            // branch.
            editor.putBoolean("ASK_FOR_UPDATE", true);
            editor.apply();
            // The task is stored on the dialog, and its progress listener is attached before
            // execute(). This way the progress the task reports reaches dialog.updateProgress, and
            // the final state reaches dialog.updateResultState.
            UpdateService.DoUpdateTaskWithProgress task = new UpdateService.DoUpdateTaskWithProgress(dialog.getActivity(), dialog.updateResultState);
            dialog.update = task;
            task.progressListener = dialog.updateProgress;
            task.execute();
        } else {
            UpdateQuestionYesListener positiveListener =
                    new UpdateQuestionYesListener(dialog, activity);
            UpdateQuestionNoListener negativeListener =
                    new UpdateQuestionNoListener(dialog, activity);
            String title = dialog.getString(R.string.ud_title);
            String message = dialog.getString(R.string.update_message_question);
            String yesText = dialog.getString(R.string.yes);
            String noText = dialog.getString(R.string.no);
            // The wrapper applies the dialog theme to the question without changing the activity's
            // own theme.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PermissionsDialogTheme);
            // Because the dialog is cancelable, dismissing it with back or an outside touch runs
            // neither listener. No update starts and no answer is reported.
            new AlertDialog.Builder(wrapper).setMessage(message).setTitle(title).setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(yesText, positiveListener).setCancelable(true)
                    .setNegativeButton(noText, negativeListener).create().show();
        }
    }
}
