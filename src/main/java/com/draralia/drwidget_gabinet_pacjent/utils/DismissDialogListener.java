/*
 * Dialog button handler that dismisses its dialog whichever button was pressed; because it holds
 * no state, one shared INSTANCE serves all callers.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
