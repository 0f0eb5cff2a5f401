/*
 * Stateless no-op listener for the no answer of the change-term question, shared through INSTANCE.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    static final NoOpClickListener INSTANCE = new NoOpClickListener();

    public void onClick(View v) {
        // The "no" answer does nothing
    }
}
