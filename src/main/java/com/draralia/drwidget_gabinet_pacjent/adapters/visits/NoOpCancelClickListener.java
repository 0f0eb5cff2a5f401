/*
 * Stateless listener for the no answer of the cancel-visit question; all dialogs share one
 * INSTANCE.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.view.View;

final class NoOpCancelClickListener implements View.OnClickListener {

    static final NoOpCancelClickListener INSTANCE = new NoOpCancelClickListener();

    public void onClick(View v) {
        // The "no" answer does nothing
    }
}
