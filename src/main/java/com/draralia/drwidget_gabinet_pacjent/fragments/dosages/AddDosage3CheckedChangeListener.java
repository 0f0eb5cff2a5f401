/*
 * Keeps a radio group of toggle buttons mutually exclusive. On each change, every child is checked
 * only if its id equals the newly checked id. While the fragment is attached, checked children get
 * white text and the others get the login button colour.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.widget.RadioGroup;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet_pacjent.R;

public final class AddDosage3CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final AddDosage3Fragment fragment;

    public AddDosage3CheckedChangeListener(AddDosage3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        for (int j=0; j< radioGroup.getChildCount(); j++){
            // Every child of the group must be a ToggleButton; any other view type throws a
            // ClassCastException.
            ToggleButton view = (ToggleButton)radioGroup.getChildAt(j);
            view.setChecked(view.getId() == id);
            // When the fragment is detached, checked states still change but the colours are left
            // as they were.
            if(fragment.getActivity() != null){
                if (view.isChecked()) {
                    view.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.white));
                } else {
                    view.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.login_button_color));
                }
            }
        }
    }
}
