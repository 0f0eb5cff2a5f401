/*
 * Closes the chart information dialog when its OK button is clicked, holding only the dialog it
 * was created with.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.app.AlertDialog;
import android.view.View;

// r8 wrapper class
public final class MainMeasurementsFragmentChartInfoOkClickListener implements View.OnClickListener {
    public final /* synthetic */ AlertDialog dialog;

    public /* synthetic */ MainMeasurementsFragmentChartInfoOkClickListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
