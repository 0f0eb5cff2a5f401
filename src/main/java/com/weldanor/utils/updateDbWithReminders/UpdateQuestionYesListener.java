/*
 * Handles the "yes" answer to the optional update question. It reports the choice and then starts
 * the same progress-tracked update task that UpdateCheckResultCallback runs when the question is
 * skipped.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.content.DialogInterface;

import com.weldanor.utils.db.embeded.UpdateService;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateQuestionYesListener implements DialogInterface.OnClickListener {
    public final UpdateActivity.UpdateDialog dialog;
    public final Activity activity;

    public UpdateQuestionYesListener(UpdateActivity.UpdateDialog updateDialog, Activity activity) {
        this.dialog = updateDialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.reportUpdateQuestionToGAorFirebase(R.string.yes);
        UpdateService.DoUpdateTaskWithProgress task = new UpdateService.DoUpdateTaskWithProgress(dialog.getActivity(), dialog.updateResultState);
        // Keeping the task on the dialog and wiring dialog.updateProgress before execute() lets
        // the dialog's progress bar and result callback follow this run.
        dialog.update = task;
        task.progressListener = dialog.updateProgress;
        task.execute();
    }
}
