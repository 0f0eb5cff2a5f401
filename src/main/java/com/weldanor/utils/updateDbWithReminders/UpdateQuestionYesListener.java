package com.weldanor.utils.updateDbWithReminders;

import android.app.Activity;
import android.content.DialogInterface;

import com.weldanor.utils.db.embeded.UpdateService;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class UpdateQuestionYesListener implements DialogInterface.OnClickListener {
    public final UpdateActivity.UpdateDialog f$0;
    public final Activity f$1;

    public UpdateQuestionYesListener(UpdateActivity.UpdateDialog updateDialog, Activity activity) {
        this.f$0 = updateDialog;
        this.f$1 = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UpdateActivity.UpdateDialog dialog = this.f$0;
        dialog.reportUpdateQuestionToGAorFirebase(R.string.yes);
        UpdateService.DoUpdateTaskWithProgress task = new UpdateService.DoUpdateTaskWithProgress(dialog.getActivity(), dialog.updateResultState);
        // The task is stored on the dialog and given its progress listener before execute(), so
        // progress reports from the first step reach the dialog.
        dialog.update = task;
        task.progressListener = dialog.updateProgress;
        task.execute(new Void[0]);
    }
}
