package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.KeyEvent;
import android.view.View;

// r8 wrapper class
public final class MeasurementsHistoryFragmentBackKeyListener implements View.OnKeyListener {
    public final /* synthetic */ MeasurementsHistoryFragment f$0;

    public /* synthetic */ MeasurementsHistoryFragmentBackKeyListener(MeasurementsHistoryFragment measurementsHistoryFragment) {
        this.f$0 = measurementsHistoryFragment;
    }

    /**
     * Only the back key's release is consumed, so one press goes back once. Other keys return
     * false and are handled as usual.
     */
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
            this.f$0.onBackPressed();
            return true;
        }
        return false;
    }
}
