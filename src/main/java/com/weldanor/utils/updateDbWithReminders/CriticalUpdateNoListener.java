/*
 * Handles the negative button of the critical-update dialog. It records a tracking event under the
 * localized "no" label and closes the activity, so no update is started.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.content.DialogInterface;

import com.weldanor.utils.TrackingApplication;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class CriticalUpdateNoListener implements DialogInterface.OnClickListener {
    public final CriticalUpdateActivity activity;

    public CriticalUpdateNoListener(CriticalUpdateActivity criticalUpdateActivity) {
        this.activity = criticalUpdateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TrackingApplication.trackerEvent("Alert", "Critical_update_question", activity.getString(R.string.no));
        // Closing the activity is the only effect of declining.
        activity.finish();
    }
}
