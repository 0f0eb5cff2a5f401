/*
 * Handles the positive button of the critical-update dialog. It starts the update through
 * Utils.doUpdate, closes the activity and only then records a tracking event under the localized
 * "yes" label.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.content.DialogInterface;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class CriticalUpdateYesListener implements DialogInterface.OnClickListener {
    public final CriticalUpdateActivity activity;

    public CriticalUpdateYesListener(CriticalUpdateActivity criticalUpdateActivity) {
        this.activity = criticalUpdateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Utils.doUpdate(activity);
        activity.finish();
        // finish() only asks for the activity to close, so getString still resolves here.
        TrackingApplication.trackerEvent("Alert", "Critical_update_question", activity.getString(R.string.yes));
    }
}
