/*
 * Keeps the fragment given at construction and, on each click, hands all the work to that
 * fragment, so the listener holds no state beyond that reference.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

/**
 * Returns to the search form by passing the search layout to searchAgain.
 */
public final class FreeTermsSearchAgainClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment fragment;

    public FreeTermsSearchAgainClickListener(ClosestFreeTermsFragment closestFreeTermsFragment) {
        this.fragment = closestFreeTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        // The layout is read at click time, not captured when the listener is built.
        closestFreeTermsFragment.searchAgain(closestFreeTermsFragment.searchTermsLayout);
    }
}
