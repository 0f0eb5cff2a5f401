/*
 * Handles the "no" answer to the optional update question. It reports the choice through the
 * dialog and then backs out of the activity, without starting an update.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.content.DialogInterface;

import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateQuestionNoListener implements DialogInterface.OnClickListener {
    public final UpdateActivity.UpdateDialog dialog;
    public final Activity activity;

    public UpdateQuestionNoListener(UpdateActivity.UpdateDialog updateDialog, Activity activity) {
        this.dialog = updateDialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.reportUpdateQuestionToGAorFirebase(R.string.no);
        // The activity comes in from the constructor unchecked, so it may be null. In that case
        // only the report happens.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
