/*
 * Starts editing a dosage from its info screen. If the fragment has no dosage yet, one is built
 * from the arguments, and a dosage without a drug gets a placeholder drug named from the
 * arguments. The dosage is then published as the activity's editDosage, and the second add-dosage
 * step is opened in edit mode at the third full-screen level.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;

public final class DosageInfoEditClickListener implements View.OnClickListener {
    public final DosageInfoFragment fragment;

    public DosageInfoEditClickListener(DosageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // This path needs the fragment's arguments to be non-null; the visit fields are copied as
        // given, including nulls.
        if (fragment.dosage == null) {
            fragment.dosage = new Dosage();
            fragment.dosage.id = fragment.getArguments().getInt("dosage_id");
            fragment.dosage.visitId    = fragment.getArguments().getLong("visit_id");
            fragment.dosage.visitDate  = fragment.getArguments().getString("visit_date");
            fragment.dosage.visitTime  = fragment.getArguments().getString("visit_time");
        }

        if (fragment.dosage.drug == null) {
            CustomDrug placeholderDrug = new CustomDrug();
            // The placeholder has id -1 and the name from the arguments, so
            // AddDosage2Fragment.newInstance always receives a non-null drug.
            placeholderDrug.id = -1;
            placeholderDrug.name = fragment.getArguments().getString("drug_name");
            fragment.dosage.drug = placeholderDrug;
        }

        // editDosage is what the start-date picker and the save step read in edit mode, so it is
        // set before navigating.
        if (fragment.getActivity() != null)
            ((MainActivity) fragment.getActivity()).editDosage = fragment.dosage;

        BaseFragment adf2 = AddDosage2Fragment.newInstance(fragment.dosage.drug, true);
        // Navigation is not guarded like the line above, so a detached fragment throws a
        // NullPointerException here.
        NavigateActivity navigateActivity = (NavigateActivity)fragment.getActivity();
        NavigationLevel navigationLevel = NavigationLevel.THIRD_FULL_SCREEN;
        navigateActivity.hideKeyboard();
        adf2.onAdvertFilter = navigateActivity;
        navigateActivity.navigateListener.navigate(adf2, navigationLevel, true);
        navigateActivity.closeMenu();
    }
}
