/*
 * Hosts the about screen, with AboutSectionFragment as its start fragment. The activity registers
 * itself as that fragment's onButtonsListener, so each fragment the section builds for a button
 * comes back through callback. callback hides the keyboard, makes this activity the fragment's
 * advert filter, navigates to it at the SECOND level and closes the menu. The small advert is
 * built from a bitmap stored in the embedded database, and no menu view is supplied.
 */
package com.weldanor.libdrwidgetseries.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.libdrwidgetseries.fragments.AboutSectionFragment;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

public class AboutDrWidgetActivity extends NavigateActivity implements UpdateService.Callback, View.OnClickListener{
	/**
	 * Null until getStartFragment runs.
	 */
	public AboutSectionFragment aboutSectionFragment;

	@Override
	public View getSmallAdvert() {
		final DB database = DB.getInstance(this);
		// Builds the small advert view from the bitmap read from the embedded database.
		return advertFromBitmap(database.getSmallAdvert(this), false, null, false);
	}
	
	@Override
	public BaseFragment getStartFragment() {
		this.aboutSectionFragment = new AboutSectionFragment();
		// Without this registration, fragments built by the section's buttons are discarded and
		// nothing navigates.
		this.aboutSectionFragment.onButtonsListener = this;
		return aboutSectionFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		showNavigationAsArrow(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only wired when the start fragment already exists; otherwise the listener stays null and
		// the section drops description and help clicks.
		if (this.aboutSectionFragment != null) {
			this.aboutSectionFragment.onUnknownButtonListener = this;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
    	// Always reports the item as handled, whatever the base class returned.
    	return true;	
	}
	
	@Override
	public View getMenuView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			boolean firstStart) {
		return null;
	}

	@Override
	public void callback(Object data) {
		// The data must be a BaseFragment; any other type throws ClassCastException here.
		BaseFragment nextBaseFragment = (BaseFragment) data;
		NavigationLevel navigationLevel = NavigationLevel.SECOND;
		
		hideKeyboard();
		// The advert filter is set before navigation so the new fragment has it once it is shown.
		nextBaseFragment.onAdvertFilter = this;
		navigateListener.navigate(nextBaseFragment, navigationLevel, true);
		
		closeMenu();
		
	}

	@Override
	public void onClick(View v) {

	}
}
