package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.content.DialogInterface;

import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateQuestionNoListener implements DialogInterface.OnClickListener {
    public final UpdateActivity.UpdateDialog f$0;
    public final Activity f$1;

    public UpdateQuestionNoListener(UpdateActivity.UpdateDialog updateDialog, Activity activity) {
        this.f$0 = updateDialog;
        this.f$1 = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateActivity.UpdateDialog dialog = this.f$0;
        Activity activity = this.f$1;
        dialog.reportUpdateQuestionToGAorFirebase(R.string.no);
        // The "no" answer is always reported. Going back is skipped only when no activity was
        // captured.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
