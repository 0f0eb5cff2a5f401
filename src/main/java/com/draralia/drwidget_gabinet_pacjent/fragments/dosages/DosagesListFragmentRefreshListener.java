/*
 * Reloads the dosage list on a swipe-to-refresh and hides the spinner as soon as getDosages
 * returns.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DosagesListFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final DosagesListFragment fragment;
    public final SwipeRefreshLayout layout;

    public DosagesListFragmentRefreshListener(DosagesListFragment fragment, SwipeRefreshLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void onRefresh() {
        fragment.getDosages();
        layout.setRefreshing(false);
    }
}
