/*
 * Switches the visit list to past visits. It sets actual to false, then either reloads or shows
 * the cached history when VISIT_HISTORY allows it.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

import com.weldanor.utils.CommonUtils;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;

public final class PastVisitsClickListener implements View.OnClickListener {
    public final VisitListFragment fragment;

    public PastVisitsClickListener(VisitListFragment visitListFragment) {
        this.fragment = visitListFragment;
    }

    @Override
    public final void onClick(View view) {
        VisitListFragment visitListFragment = this.fragment;
        // actual is set first, so a reload, including a later swipe refresh, targets past visits.
        visitListFragment.actual = false;
        // With no cached history the list reloads. VISIT_HISTORY is tested only once a cached list
        // exists to show.
        if (visitListFragment.globals.historicalVisits == null || visitListFragment.globals.historicalVisits.isEmpty()) {
            visitListFragment.updateVisitsIfIsNetwork();
        } else if (visitListFragment.globals.patientPortalPermissions == null || !visitListFragment.globals.patientPortalPermissions.containsKey(PatientPortalPerm.VISIT_HISTORY) || !visitListFragment.globals.patientPortalPermissions.get(PatientPortalPerm.VISIT_HISTORY).booleanValue()) {
            CommonUtils.funcionalityNotAvailableDialog(visitListFragment.getActivity());
        } else {
            visitListFragment.globals.visitAdapter.setData(visitListFragment.globals.historicalVisits);
        }
    }
}
