/*
 * Switches the visit list to planned visits by setting actual to true. It then shows the cached
 * plannedVisits, or, when none are cached, calls updateVisitsIfIsNetwork; an empty list counts as
 * not cached.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

public final class PlannedVisitsClickListener implements View.OnClickListener {
    public final VisitListFragment fragment;

    public PlannedVisitsClickListener(VisitListFragment visitListFragment) {
        this.fragment = visitListFragment;
    }

    @Override
    public final void onClick(View view) {
        VisitListFragment visitListFragment = this.fragment;
        visitListFragment.actual = true;
        if (visitListFragment.globals.plannedVisits == null || visitListFragment.globals.plannedVisits.isEmpty()) {
            visitListFragment.updateVisitsIfIsNetwork();
        } else {
            visitListFragment.globals.visitAdapter.setData(visitListFragment.globals.plannedVisits);
        }
    }
}
