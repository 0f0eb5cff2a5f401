/*
 * Click handler for one dose that opens the take-or-miss dialog, passing true so a touch outside
 * the dialog closes it.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.content.Context;
import android.view.View;

import com.draralia.drwidget_gabinet_pacjent.entity.Dose;

public final class DoseClickListener implements View.OnClickListener {

    private final Context context;
    private final Dose dose;

    public void onClick(final View view) {
        ShowDialogs.showTakeOrMissDialog(context, dose, true);
    }

    public DoseClickListener(Context context, Dose dose) {
        this.context = context;
        this.dose = dose;
    }
}
