/*
 * On click, asks the hosting MainActivity to reset the dosage being built; the fragment must be
 * attached to a MainActivity, or the cast or the call fails.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.view.View;

import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;

public final class AddDosage4ResetClickListener implements View.OnClickListener {
    public final AddDosage4Fragment fragment;

    public AddDosage4ResetClickListener(AddDosage4Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((MainActivity) fragment.getActivity()).resetDosage();
    }
}
