/*
 * Bare navigation host whose start fragment is DownloadAppFragment, given the launching intent's
 * extras as its arguments, or an empty Bundle when there are none. onCreate applies the doctor and
 * advert flags from the intent before the base setup runs. It then locks portrait when the
 * portrait_only resource is true and hides the drawer and the action bar. No menu view and no
 * small advert are supplied.
 */
package com.draralia.drwidget_gabinet_pacjent.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.DownloadAppFragment;

public class DownloadAppActivity extends NavigateActivity {

	@Override
	public BaseFragment getStartFragment() {
		Bundle bundle;
		Intent intent = getIntent(); // gets the previously created intent
		Bundle extras = intent.getExtras();
		if (extras == null) {
			bundle = new Bundle();
		} else {
			bundle = extras;
		}
		DownloadAppFragment fragment = new DownloadAppFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Run before super.onCreate so the flags taken from the intent are stored before the base
		// setup runs.
		AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(this, getIntent());

		AbstractSplashActivity.putAdvertFlag(getIntent());

		super.onCreate(savedInstanceState);


		if(getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		showNavigationDrawer(false);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
			getSupportActionBar().setHomeButtonEnabled(false);
		}

	}

	@Override
	public void setSmallAdvert() {
		// The advert container is hidden rather than filled.
		findViewById(R.id.llAdvert).setVisibility(View.GONE);
	}

	@Nullable
	@Override
	public View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attach) {
		return null;
	}

	@Nullable
	@Override
	public View getSmallAdvert() {
		return null;
	}
}
