/*
 * On swipe-to-refresh, asks the shared updateVisitsHandler to reload visits, passing the swipe
 * container and the actual flag. The refresh therefore follows whichever list the planned and past
 * buttons last chose.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class VisitListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final VisitListFragment fragment;

    public VisitListRefreshListener(VisitListFragment visitListFragment) {
        this.fragment = visitListFragment;
    }

    @Override
    public final void onRefresh() {
        VisitListFragment visitListFragment = this.fragment;
        visitListFragment.globals.updateVisitsHandler.updateVisits(visitListFragment.getActivity(), visitListFragment.swipeContainer, visitListFragment.actual);
    }
}
