/*
 * Stateless no-op listener for the no answer of the add-visit question, shared through INSTANCE.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.view.View;

final class NoOpDialogClickListener implements View.OnClickListener {

    static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    public void onClick(View v) {
        // The "no" answer does nothing
    }
}
