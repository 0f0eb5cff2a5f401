package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

/**
 * Returns to the search form by passing the search layout to searchAgain.
 */
public final class _$$Lambda$ClosestFreeTermsFragment$u8CJhfGV3AP5cUB_Rtw4dpo9qdM implements View.OnClickListener {
    public final ClosestFreeTermsFragment f$0;

    public _$$Lambda$ClosestFreeTermsFragment$u8CJhfGV3AP5cUB_Rtw4dpo9qdM(ClosestFreeTermsFragment closestFreeTermsFragment) {
        this.f$0 = closestFreeTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.f$0;
        closestFreeTermsFragment.searchAgain(closestFreeTermsFragment.searchTermsLayout);
    }
}
