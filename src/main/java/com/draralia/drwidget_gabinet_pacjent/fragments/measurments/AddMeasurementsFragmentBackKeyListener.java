/*
 * Sends the back key from a view to the add-measurement fragment's onBackPressed instead of the
 * default handling, using the fragment the listener was built with.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.view.KeyEvent;
import android.view.View;

// r8 wrapper class
public final class AddMeasurementsFragmentBackKeyListener implements View.OnKeyListener {
    public final /* synthetic */ AddMeasurementsFragment fragment;

    public /* synthetic */ AddMeasurementsFragmentBackKeyListener(AddMeasurementsFragment addMeasurementsFragment) {
        this.fragment = addMeasurementsFragment;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the event, so the default back handling does not also run; any
        // other key returns false and is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.fragment.onBackPressed();
            return true;
        }
        return false;
    }
}
