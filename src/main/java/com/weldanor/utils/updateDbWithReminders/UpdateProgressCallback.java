package com.weldanor.utils.updateDbWithReminders;

import android.app.ProgressDialog;

import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public final class UpdateProgressCallback implements UpdateService.Callback {
    public final UpdateActivity.UpdateDialog f$0;

    public UpdateProgressCallback(UpdateActivity.UpdateDialog updateDialog) {
        this.f$0 = updateDialog;
    }

    @Override
    public final void callback(Object obj) {
        FragmentDialogUtil.ProgressDialogFragment fragment = this.f$0;
        // The callback value must be a non-null Integer, because unboxing null throws.
        int progressValue = (Integer) obj;
        ProgressDialog progress = fragment.progress;
        // Progress reports that arrive before the progress dialog exists are dropped.
        if (progress != null) {
            progress.setProgress(progressValue);
        }
    }
}
