/*
 * Navigation host that starts LoginFragment with the launching intent's extras as its arguments.
 * Startup applies the intent flags before the base setup, optionally locks portrait, and hides the
 * drawer and the action bar. It also supplies a MenuView wired to the shared MenuListener. On each
 * resume it records itself as the active activity in Globals, and it hides the action bar again
 * whenever the options menu is created. When a child activity finishes, this one finishes too.
 */
package com.draralia.drwidget_gabinet_pacjent.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.MenuListener;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.views.MenuView;

public class LoginActivity extends NavigateActivity {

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
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the flags taken from the intent are stored before the
		// base setup runs.
		AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(this, getIntent());

		AbstractSplashActivity.putAdvertFlag(getIntent());

		super.onCreate(savedInstanceState);


		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		showNavigationDrawer(false);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
			getSupportActionBar().setHomeButtonEnabled(false);
		}

	}


	@Override
	public void finishFromChild(@NonNull Activity child) {
		// Finishing any child activity closes this activity as well, not only the child.
		finish();

	}
	@Nullable
	@Override
	public View getFullScreenAdvert() {
		return null;
	}

	@Override
	public void setSmallAdvert() {
		findViewById(R.id.llAdvert).setVisibility(View.GONE);
	}

	@Nullable
	@Override
	public View getSmallAdvert() {

		return null;
	}

	@Override
	public View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attach) {

		Globals global = ((Globals) getApplication());

		MenuView view = new MenuView(this, global);


		// The listener is created once and then reused; the next line repoints it at this
		// activity, so clicks act on whichever activity built the latest menu.
		if (MenuListener.listener == null) {
			MenuListener.listener = new MenuListener(this);
		}

		MenuListener.listener.activity = this;

		view.setOnMenuItemClickListener(MenuListener.listener);

		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		((Globals) getApplication()).active = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
			getSupportActionBar().setHomeButtonEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
}
