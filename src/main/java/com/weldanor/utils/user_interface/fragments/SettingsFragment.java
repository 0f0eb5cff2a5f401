/*
 * Shows the preference screen inflated from the preferences XML resource. On each resume it colors
 * the status bar when AppUtils.isApp matches the Application constant checked in onResume.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.PreferenceFragmentCompat;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.SettingsActivity;
import com.draralia.drwidget_gabinet_pacjent.R;

public class SettingsFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle bundle, String s) {
		setPreferencesFromResource(R.xml.preferences, s);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (AppUtils.isApp(getActivity(), UpdateUtils.Application.DRUG_BASE_POLPHARMA) && getActivity() != null) {

			// The cast assumes the host is a SettingsActivity.
			final SettingsActivity activity = (SettingsActivity) getActivity();

			Window window = activity.getWindow();
			// The window must draw the system bar backgrounds for setStatusBarColor to take
			// effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(R.color.blue_drwidget));
		}
	}

}
