/*
 * Runs when an update task finishes. An ERROR result shows a long toast, and the hosting activity
 * is closed in every case. A next activity opens only for a TO_UPDATE result whose arguments carry
 * a NEXT_ACTIVITY class. Afterwards a version observer is notified of the database's version date,
 * and the UPDATE_FROM_APP flag is cleared.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldanor.utils.VersionUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateResultCallback implements UpdateService.Callback {
    public final UpdateActivity.UpdateDialog dialog;

    public UpdateResultCallback(UpdateActivity.UpdateDialog updateDialog) {
        this.dialog = updateDialog;
    }

    @Override
    public final void callback(Object obj) {
        DbFileOperations.UpgradeState state = (DbFileOperations.UpgradeState) obj;
        Activity activity = (AppCompatActivity) dialog.getActivity();
        Bundle arguments = dialog.getArguments();
        // When the dialog is no longer attached to an activity, nothing at all is done.
        if (activity != null) {
            if (state == DbFileOperations.UpgradeState.ERROR) {
                Toast.makeText(activity, activity.getString(R.string.updatingError), Toast.LENGTH_LONG).show();
                Log.d("WREDNY BLAD", state.toString());
            }
            activity.finish();
            // Navigation needs a Class value under NEXT_ACTIVITY and a TO_UPDATE state. A missing
            // key, another value type or any other state simply leaves the activity closed.
            if (arguments != null && arguments.getSerializable("NEXT_ACTIVITY") instanceof Class
                    && state == DbFileOperations.UpgradeState.TO_UPDATE) {
                Intent intent = new Intent(activity, (Class) arguments.getSerializable("NEXT_ACTIVITY"));
                // If the target activity already sits in the task, the activities above it are
                // cleared rather than a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialog.startActivity(intent);
            }
            VersionUtils.VersionObservable observable = new VersionUtils.VersionObservable();
            observable.addObserver(new VersionUtils.VersionObserver());
            observable.notifyVersionChanged(DataBase.getInstance(dialog.getActivity())
                    .getVersionDateAsString(dialog.getActivity()));
            // This uses the preferences file named after the package, not the default preferences
            // that hold ASK_FOR_UPDATE.
            SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("UPDATE_FROM_APP", false);
            editor.apply();
        }
    }
}
