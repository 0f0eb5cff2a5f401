/*
 * Passes a tap on the free-terms screen's back control straight to
 * ClosestFreeTermsFragment.onBackPressed, adding no behaviour of its own.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

public final class FreeTermsBackClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment fragment;

    public FreeTermsBackClickListener(ClosestFreeTermsFragment closestFreeTermsFragment) {
        this.fragment = closestFreeTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.onBackPressed();
    }
}
