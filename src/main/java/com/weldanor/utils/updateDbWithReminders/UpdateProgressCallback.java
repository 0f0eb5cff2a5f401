/*
 * Forwards integer progress values from the update task to the dialog's progress bar.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.ProgressDialog;

import com.weldanor.utils.db.embeded.UpdateService;

public final class UpdateProgressCallback implements UpdateService.Callback {
    public final UpdateActivity.UpdateDialog dialog;

    public UpdateProgressCallback(UpdateActivity.UpdateDialog updateDialog) {
        this.dialog = updateDialog;
    }

    @Override
    public final void callback(Object obj) {
        // The value arrives untyped and is unboxed as an Integer. Any other type would throw.
        int progressValue = (Integer) obj;
        ProgressDialog progress = dialog.progress;
        // Without a progress dialog, the value is dropped.
        if (progress != null) {
            progress.setProgress(progressValue);
        }
    }
}
