/*
 * Handles the remove button of the visit action dialog by asking for confirmation before
 * cancelling. onClick first dismisses the action dialog and then checks the CANCEL_VISIT
 * permission. If the permission map is null, or the permission is missing or false, the
 * function-not-available dialog appears. If cancelling is allowed, it clears adapter.edit and
 * shows a yes/no dialog: yes runs CancelVisitClickListener for this visit, and no does nothing.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.app.AlertDialog;
import android.view.View;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;

import java.util.HashMap;

final class RemoveVisitClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final AlertDialog dialog;

    private final Visit visit;

    RemoveVisitClickListener(VisitAdapter adapter, AlertDialog dialog, Visit visit) {

        this.adapter = adapter;
        this.dialog = dialog;
        this.visit = visit;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        AlertDialog dialog = this.dialog;

        Visit visit = this.visit;

        // The action dialog closes before any other dialog opens, even when the permission is
        // refused.
        dialog.dismiss();
        HashMap<PatientPortalPerm, Boolean> patientPortalPermissions =
                adapter.globals.patientPortalPermissions;
        if (patientPortalPermissions == null) {

            CommonUtils.funcionalityNotAvailableDialog(adapter.activity);
        } else if (!patientPortalPermissions
                .containsKey(PatientPortalPerm.CANCEL_VISIT)
                || !adapter.globals.patientPortalPermissions
                .get(PatientPortalPerm.CANCEL_VISIT)) {

            CommonUtils.funcionalityNotAvailableDialog(adapter.activity);
        } else {
            // Clearing edit stops a later tap on a free term from being treated as a term change
            // left over from an earlier change attempt.
            adapter.edit = false;
            // The string resource is filled by position with date, start time, end time and doctor
            // name, so its placeholders must keep that order.
            String reallyShouldCancelVisit = String.format(
                    adapter.activity.getString(R.string.reallyShouldCancelVisit),
                    visit.date,
                    visit.timeFrom, visit.timeTo, visit.doctorName);
            CancelVisitClickListener yesDialogYesListener = new CancelVisitClickListener(adapter, visit);
            NoOpCancelClickListener yesDialogNoListener = NoOpCancelClickListener.INSTANCE;
            FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(adapter.activity,
                    adapter.activity.getString(R.string.cancelVisit), R.id.visitConflictTitle,
                    reallyShouldCancelVisit,
                    R.id.visitConflict, adapter.activity.getString(R.string.yes),
                    R.id.okYesButton,
                    yesDialogYesListener,
                    adapter.activity.getString(R.string.no), R.id.noNoButton,
                    yesDialogNoListener,
                    true, R.layout.yes_no_info, true);
        }
    }
}
