/*
 * Handles the change-term button of the visit action dialog. When the patient portal permissions
 * allow CHANGE_VISIT, onClick packs the visit's identifiers into arguments, marks the adapter as
 * editing and navigates to ClosestFreeTermsFragment on the second navigation level. Otherwise it
 * shows the function-not-available dialog. Setting adapter.edit to true is what later makes a
 * tapped free term offer an edit instead of a new booking.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;

import java.util.HashMap;

final class ChangeVisitClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final Visit visit;

    private final AlertDialog dialog;

    ChangeVisitClickListener(VisitAdapter adapter, Visit visit, AlertDialog dialog) {

        this.adapter = adapter;
        this.visit = visit;
        this.dialog = dialog;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        Visit visit = this.visit;

        AlertDialog dialog = this.dialog;

        HashMap<PatientPortalPerm, Boolean> patientPortalPermissions =
                adapter.globals.patientPortalPermissions;
        // A permission map that was never loaded is treated the same as a denied permission.
        if (patientPortalPermissions == null) {
            CommonUtils.
                    funcionalityNotAvailableDialog(adapter.activity);

        } else if (!patientPortalPermissions
                .containsKey(PatientPortalPerm.CHANGE_VISIT)
                || !adapter.globals.patientPortalPermissions
                .get(PatientPortalPerm.CHANGE_VISIT)) {

            CommonUtils
                    .funcionalityNotAvailableDialog(adapter.activity);
        } else {
            // The argument keys are plain strings, so renaming one here needs the same change
            // wherever the fragment reads it.
            Bundle arguments = new Bundle();
            arguments.putInt("OLD_VISIT_ID", visit.visitId);
            arguments.putInt("DOCTOR_ID", visit.doctorId);
            arguments.putInt("DEPARTMENT_ID", visit.departmentId);
            arguments.putIntegerArrayList("DOCTOR_SPECS",
                    visit.doctorSpec);
            arguments.putParcelable("VISIT_SPEC", visit.visitSpec);
            arguments.putBoolean("EDIT", true);
            adapter.edit = true;
            NavigateActivity activity = adapter.activity;
            ClosestFreeTermsFragment fragment = new ClosestFreeTermsFragment();
            fragment.setArguments(arguments);
            activity.hideKeyboard();
            fragment.onAdvertFilter = activity;
            activity.navigateListener.navigate(fragment, NavigationLevel.SECOND, true);
            activity.closeMenu();
        }
        // The dialog is dismissed on every branch, so the action dialog closes whether or not the
        // change was allowed.
        dialog.dismiss();
    }
}
