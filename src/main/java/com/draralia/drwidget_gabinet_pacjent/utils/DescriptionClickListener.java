/*
 * Opens a drug's description screen on click. The fragment depends on whether the drug's desc text
 * is empty, and the navigation level depends on the fullScreen flag. An empty desc shows a single
 * DescriptionFragment built from the drug's comment and a title resource; otherwise a
 * DescriptionPagerFragment receives the whole drug. In every case the keyboard is hidden, the
 * activity becomes the fragment's onAdvertFilter, the app navigates to the fragment and the menu
 * is closed.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DescriptionFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DescriptionPagerFragment;

public final class DescriptionClickListener implements View.OnClickListener {
    private final CustomDrug drug;
    private final NavigateActivity activity;
    private final boolean fullScreen;

    public void onClick(final View view) {
        // desc must be non-null here, since isEmpty is called on it directly.
        if (drug.desc.isEmpty()) {
            DescriptionFragment fragment = new DescriptionFragment();

            final Bundle bundle = new Bundle();
            final String title = activity.getString(R.string.DescrDesct);
            final String description = drug.comment;
            bundle.putInt("DESCRIPTION_POSITION", -1);
            bundle.putString("DESCRIPTION_TEXT", description);
            bundle.putString("DESCRIPTION_TITLE", title);

            fragment.setArguments(bundle);
            // fullScreen true gives FOURTH_FULL_SCREEN and false gives THIRD; the four steps after
            // that are the same in both branches.
            if (fullScreen) {
                NavigationLevel level = NavigationLevel.FOURTH_FULL_SCREEN;
                activity.hideKeyboard();
                fragment.onAdvertFilter = activity;
                activity.navigateListener.navigate(fragment, level, true);
                activity.closeMenu();
            } else {
                NavigationLevel level = NavigationLevel.THIRD;
                activity.hideKeyboard();
                fragment.onAdvertFilter = activity;
                activity.navigateListener.navigate(fragment, level, true);
                activity.closeMenu();
            }
        } else {
            DescriptionPagerFragment fragment = new DescriptionPagerFragment();

            final Bundle bundle = new Bundle();
            // putSerializable takes a Serializable, so CustomDrug must implement it for this to
            // compile; the fragment gets the full object rather than single strings.
            bundle.putSerializable("DESCR_DRUG", drug);

            fragment.setArguments(bundle);
            if (fullScreen) {
                NavigationLevel level = NavigationLevel.FOURTH_FULL_SCREEN;
                activity.hideKeyboard();
                fragment.onAdvertFilter = activity;
                activity.navigateListener.navigate(fragment, level, true);
                activity.closeMenu();
            } else {
                NavigationLevel level = NavigationLevel.THIRD;
                activity.hideKeyboard();
                fragment.onAdvertFilter = activity;
                activity.navigateListener.navigate(fragment, level, true);
                activity.closeMenu();
            }
        }
    }

    public DescriptionClickListener(CustomDrug drug, NavigateActivity activity, boolean fullScreen) {
        this.drug = drug;
        this.activity = activity;
        this.fullScreen = fullScreen;
    }
}
