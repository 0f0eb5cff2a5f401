package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.app.AlertDialog;
import android.view.View;

// r8 wrapper class
public final class _$$Lambda$MainMeasurementsFragment$rCy4ewPu8vg93Y_WCiewqYRuT5w implements View.OnClickListener {
    public final /* synthetic */ AlertDialog f$0;

    public /* synthetic */ _$$Lambda$MainMeasurementsFragment$rCy4ewPu8vg93Y_WCiewqYRuT5w(AlertDialog alertDialog) {
        this.f$0 = alertDialog;
    }

    /**
     * Closes the info dialog that owns the OK button.
     */
    public final void onClick(View view) {
        this.f$0.dismiss();
    }
}
