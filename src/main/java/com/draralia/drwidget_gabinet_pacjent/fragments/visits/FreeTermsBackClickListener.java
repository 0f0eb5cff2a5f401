package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

/**
 * Handles the back button by passing it to the fragment's own back handling.
 */
public final class FreeTermsBackClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment f$0;

    public FreeTermsBackClickListener(ClosestFreeTermsFragment closestFreeTermsFragment) {
        this.f$0 = closestFreeTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.f$0.onBackPressed();
    }
}
