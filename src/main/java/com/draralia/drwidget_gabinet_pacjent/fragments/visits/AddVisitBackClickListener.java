/*
 * Sends the host activity back to the FIRST navigation level when the add-visit back control is
 * tapped. It casts the host to NavigateActivity to do so.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

public final class AddVisitBackClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;

    public AddVisitBackClickListener(AddVisitFragment addVisitFragment) {
        this.fragment = addVisitFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        // A detached fragment has no activity, so the tap then does nothing.
        if (fragment.getActivity() != null) {
            ((NavigateActivity) fragment.getActivity()).backToLevel(NavigationLevel.FIRST);
        }
    }
}
