/*
 * Opens the visit list on click. It first sets the shared flag that visits should be loaded, then
 * pushes a fresh VisitListFragment with empty arguments at the first navigation level. The
 * keyboard is hidden before navigating and the menu is closed after.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.View;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.VisitListFragment;

public final class CalendarFragmentVisitListClickListener implements View.OnClickListener {
    public final CalendarFragment fragment;

    public CalendarFragmentVisitListClickListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Set before the attachment check, so the flag changes even when a detached fragment skips
        // navigation.
        fragment.globals.shouldLoadVisits = true;
        Bundle args = new Bundle();
        VisitListFragment visitListFragment = new VisitListFragment();
        visitListFragment.setArguments(args);
        if(fragment.getActivity() != null){
            NavigateActivity navigateActivity = (NavigateActivity)fragment.getActivity();
            NavigationLevel navigationLevel = NavigationLevel.FIRST;
            navigateActivity.hideKeyboard();
            visitListFragment.onAdvertFilter = navigateActivity;
            navigateActivity.navigateListener.navigate(visitListFragment, navigationLevel, true);
            navigateActivity.closeMenu();
        }
    }
}
