/*
 * Handles the "next" menu item of the third add-dosage step. It copies the fragment's day interval
 * onto the activity's new frequency and maps the checked radio button to a food status. It then
 * stores that status and the comment text on the new dosage and opens the fourth step with the
 * fragment's edit flag. Without an activity nothing is stored and no navigation happens, yet the
 * click is still consumed.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.MenuItem;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.FoodStatus;

public final class AddDosage3NextMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final AddDosage3Fragment fragment;

    public AddDosage3NextMenuItemClickListener(AddDosage3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity mainActivity = (MainActivity) fragment.getActivity();
        if (mainActivity != null) {
            mainActivity.newFrequency.dayInterval = fragment.dayInterval;
        }

        // getCheckedRadioButtonId returns -1 when nothing is checked; that, like any id other than
        // the three below, keeps NO_MATTER.
        int radioButtonID = fragment.radioGroup.getCheckedRadioButtonId();
        // by default foodStatus is NO_MATTER
        FoodStatus foodStatus = FoodStatus.NO_MATTER;
        if (radioButtonID == R.id.during_eat) {
            foodStatus = FoodStatus.DURING;
        } else if (radioButtonID == R.id.before_eat) {
            foodStatus = FoodStatus.BEFORE;
        } else if (radioButtonID == R.id.after_eat) {
            foodStatus = FoodStatus.AFTER;
        }

        if (mainActivity != null) {
            mainActivity.getNewDosage().foodStatus = foodStatus;
            mainActivity.getNewDosage().comment = fragment.comment.getText().toString();
            // The edit flag comes from the fragment's field here, not from its arguments.
            boolean edit =  fragment.edit;
            Bundle args = new Bundle();
            args.putBoolean("edit", edit);

            AddDosage4Fragment adf4 = new AddDosage4Fragment();
            adf4.setArguments(args);

            NavigationLevel navigationLevel = NavigationLevel.FIFTH_FULL_SCREEN;
            mainActivity.hideKeyboard();
            adf4.onAdvertFilter = mainActivity;
            mainActivity.navigateListener.navigate(adf4, navigationLevel, true);
            mainActivity.closeMenu();
        }
        return true;
    }
}
