/*
 * Opens a fresh add-visit form when the patient-portal permissions allow it, and otherwise shows
 * the functionality-not-available dialog. Before navigating, it empties the shared
 * fieldsToAddVisit and departmentsAsStrings, so no earlier choice carries over into the new
 * AddVisitFragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;

public final class OpenAddVisitClickListener implements View.OnClickListener {
    public final VisitListFragment fragment;

    public OpenAddVisitClickListener(VisitListFragment visitListFragment) {
        this.fragment = visitListFragment;
    }

    @Override
    public final void onClick(View view) {
        VisitListFragment visitListFragment = this.fragment;
        if (visitListFragment.globals.patientPortalPermissions != null) {
            // Access needs a non-null map, an ADD_VISIT key and a true value. Any other case,
            // including a missing key, falls through to the dialog below.
            if (visitListFragment.globals.patientPortalPermissions.containsKey(PatientPortalPerm.ADD_VISIT) && visitListFragment.globals.patientPortalPermissions.get(PatientPortalPerm.ADD_VISIT).booleanValue()) {
                visitListFragment.globals.fieldsToAddVisit.clear();
                visitListFragment.globals.departmentsAsStrings.clear();
                AddVisitFragment addVisitFragment = AddVisitFragment.newInstance(new Bundle());
                addVisitFragment.clearAllFields();
                if (visitListFragment.getActivity() != null) {
                    NavigateActivity navigateActivity = (NavigateActivity) visitListFragment.getActivity();
                    // The form is opened at FIRST_BACKABLE; AddVisitBackClickListener leaves it
                    // with backToLevel(FIRST).
                    NavigationLevel navigationLevel = NavigationLevel.FIRST_BACKABLE;
                    navigateActivity.hideKeyboard();
                    addVisitFragment.onAdvertFilter = navigateActivity;
                    navigateActivity.navigateListener.navigate(addVisitFragment, navigationLevel, true);
                    navigateActivity.closeMenu();
                }
                // The return keeps the dialog for refused access only; with no attached activity,
                // nothing is shown at all.
                return;
            }
        }
        CommonUtils.funcionalityNotAvailableDialog(visitListFragment.getActivity());
    }
}
