package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.KeyEvent;
import android.view.View;

// r8 wrapper class
public final class AddMeasurementsFragmentBackKeyListener implements View.OnKeyListener {
    /**
     * Fragment whose onBackPressed runs when the back key reaches the view.
     */
    public final /* synthetic */ AddMeasurementsFragment f$0;

    public /* synthetic */ AddMeasurementsFragmentBackKeyListener(AddMeasurementsFragment addMeasurementsFragment) {
        this.f$0 = addMeasurementsFragment;
    }

    /**
     * Only the back key is consumed. Any other key returns false, so default handling still runs.
     */
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            this.f$0.onBackPressed();
            return true;
        }
        return false;
    }
}
