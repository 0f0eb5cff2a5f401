/*
 * Opens the first add-dosage step as a fresh fragment with empty arguments at the second
 * full-screen level. The keyboard is hidden before navigating and the menu is closed after; a
 * detached fragment does nothing.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;

public final class DosagesListFragmentAddDosageClickListener implements View.OnClickListener {
    public final DosagesListFragment fragment;

    public DosagesListFragmentAddDosageClickListener(DosagesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Bundle args = new Bundle();
        AddDosage1Fragment adf1 = new AddDosage1Fragment();
        adf1.setArguments(args);
        if(fragment.getActivity() != null){
            NavigateActivity navigateActivity = (NavigateActivity)fragment.getActivity();
            NavigationLevel navigationLevel = NavigationLevel.SECOND_FULL_SCREEN;
            navigateActivity.hideKeyboard();
            adf1.onAdvertFilter = navigateActivity;
            navigateActivity.navigateListener.navigate(adf1, navigationLevel, true);
            navigateActivity.closeMenu();
        }
    }
}
