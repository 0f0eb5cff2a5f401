package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.KeyEvent;
import android.view.View;

// r8 wrapper class
public final class MeasurementsHistoryFragmentBackKeyListener implements View.OnKeyListener {
    public final /* synthetic */ MeasurementsHistoryFragment fragment;

    public /* synthetic */ MeasurementsHistoryFragmentBackKeyListener(MeasurementsHistoryFragment measurementsHistoryFragment) {
        this.fragment = measurementsHistoryFragment;
    }

    /**
     * Only the back key's release is consumed, so one press goes back once. Other keys return
     * false and are handled as usual.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            this.fragment.onBackPressed();
            return true;
        }
        return false;
    }
}
