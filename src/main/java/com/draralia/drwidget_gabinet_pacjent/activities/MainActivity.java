/*
 * Main screen that hosts the dosage list and related fragments, and keeps the in-progress dosage,
 * frequency and custom drug that the dosage screens share through public fields. The start
 * fragment is the dosage list or, for an intent flagged TO_EDIT, the editor for the stored dosage.
 * onCreate registers a local refresh receiver and a non-exported receiver for take and miss
 * actions, both of which reload the list. It then prepares reminders and shows a take-or-miss or
 * info dialog chosen from the intent extras; onNewIntent repeats that choice. onDestroy
 * unregisters both receivers.
 */
package com.draralia.drwidget_gabinet_pacjent.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.MenuListener;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosage2Fragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosagesListFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.ClosestFreeTermsFragment;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Frequency;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.ShowDialogs;
import com.draralia.drwidget_gabinet_pacjent.views.MenuView;

import java.util.ArrayList;

public class MainActivity extends NavigateActivity implements UpdateService.Callback, View.OnClickListener {

	/**
	 * Final, so resetDosage leaves this and newDefaultDosages as the same objects while it
	 * replaces newDosage and newCustomDrug.
	 */
	public final Frequency newFrequency = new Frequency();
	public final ArrayList<DefaultDosage> newDefaultDosages = new ArrayList<>();

	/**
	 * Set by getStartFragment when the intent asks to edit a stored dosage, and cleared by
	 * resetDosage.
	 */
	public Dosage editDosage;
	/**
	 * Set only when the dosage list is the start fragment; the receivers and resetDosage skip the
	 * reload while it is null.
	 */
	public DosagesListFragment myDosagesFragment;
	public BroadcastReceiver refreshReceiver, notificationReceiver;

	/**
	 * Restored from the saved-state key resolving_error in onCreate and written back in
	 * onSaveInstanceState.
	 */
	public boolean mResolvingError = false;
	public Dosage newDosage = new Dosage();
	public CustomDrug newCustomDrug = new CustomDrug();

	@Override
	public void callback(Object called) {
		// The delivered object is cast to BaseFragment, so any other type passed here throws
		// ClassCastException.
		BaseFragment fragment = (BaseFragment) called;
		hideKeyboard();
		// Each delivered fragment gets this activity as its advert filter and is pushed at level
		// SECOND, and then the menu is closed.
		fragment.onAdvertFilter = this;

		navigateListener.navigate(fragment, NavigationLevel.SECOND, true);

		closeMenu();

	}

	@Nullable
	@Override
	public View getFullScreenAdvert() {
		DB mdb = DB.getInstance(MainActivity.this);
		// Builds the view from the stored big advert bitmap; onResume also calls this.
		return advertFromBitmap(mdb.getBigAdvert(this), true, null, true);
	}

	@Override
	public View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attach) {
		final Globals globals = ((Globals) getApplication());

		MenuView view = new MenuView(MainActivity.this, globals);


		if (MenuListener.listener == null) {
			MenuListener.listener = new MenuListener(MainActivity.this);
		}

		MenuListener.listener.activity = MainActivity.this;

		view.setOnMenuItemClickListener(MenuListener.listener);

		return view;
	}

	public Dosage getNewDosage() {

		// Recreates the dosage if a caller has set the public field to null, so this getter never
		// returns null.
		if (newDosage == null) {
			newDosage = new Dosage();
		}
		return newDosage;
	}

	@Nullable
	@Override
	public View getSmallAdvert() {
		// Only a doctor's advert uses the stored small bitmap; for other users advertFromBitmap
		// receives null.
		boolean isDoctor = FragmentDialogUtil.UserDialog.isDoctor(this);

		View v = advertFromBitmap(isDoctor ? DB.getInstance(this).getSmallAdvert(this) : null, false, null, true);
		// The 200 px height cap and fit-center scaling apply only when the result is an ImageView;
		// any other view is returned unchanged.
		if (v instanceof ImageView) {
			ImageView image = (ImageView) v;
			image.setMaxHeight(200);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}

		return v;
	}

	@Override
	public BaseFragment getStartFragment() {
		Bundle bundle;
		Intent intent = getIntent(); // gets the previously created intent
		Bundle extras = intent.getExtras();
		if (extras == null) {
			bundle = new Bundle();
		} else {
			// A TO_EDIT intent loads the dosage with id_dosage from LocalDB and opens the editor
			// for its drug instead of the list, so myDosagesFragment stays unset.
			if (extras.getBoolean("TO_EDIT")) {
				int id_dosage = extras.getInt("id_dosage");
				editDosage = LocalDB.getInstance(getApplicationContext()).findDosage(id_dosage);

				return AddDosage2Fragment.newInstance(editDosage.drug, true);
			}
			// Other extras are not forwarded, so in both branches the list starts with an empty
			// Bundle.
			bundle = new Bundle();
		}
		DosagesListFragment fragment = new DosagesListFragment();
		fragment.setArguments(bundle);
		myDosagesFragment = fragment;
		return fragment;
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack, Back asks for confirmation and Yes finishes the whole task
		// affinity; ClosestFreeTermsFragment handles Back itself; in every other case the top back
		// stack entry is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
			exitDialog.setMessage(getString(R.string.askShouldExit));
			exitDialog.setPositiveButton(getString(R.string.yes), (dialog, which) -> finishAffinity());
			exitDialog.setNegativeButton(getString(R.string.no), null);
			exitDialog.create().show();
		} else if (getActiveFragment() instanceof ClosestFreeTermsFragment) {
			getActiveFragment().onBackPressed();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack();
		}

		// Runs after every branch, including the dialog case, so the sections for the resulting
		// level are hidden again.
		NavigationLevel level = getCurrentLevel(true);

		navigateListener.hideInvisibleSections(level);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(this, getIntent());

		AbstractSplashActivity.putAdvertFlag(getIntent());

		// The base class receives null rather than the saved Bundle; only resolving_error is
		// restored from it below.
		super.onCreate(null);

		// Any "refresh_main" local broadcast reloads the dosage list through myDosagesFragment,
		// when the list exists. Both receivers are unregistered in onDestroy.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (myDosagesFragment != null) {
					myDosagesFragment.getDosages();
				}
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_main"));

		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);

		IntentFilter filter = new IntentFilter();
		filter.addAction("MISS_NOTIFICATION");
		filter.addAction("TAKE_NOTIFICATION");
		// Registered as not exported, so only broadcasts from this app reach it.
		ContextCompat.registerReceiver(this, notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction() == null) {
					return;
				}

				if (intent.getAction().equals("TAKE_NOTIFICATION")) {
					// TAKE and MISS differ only in the status written: the dose's status is
					// updated, its reminder is cancelled and the list is reloaded; an intent
					// without DOSE_ID yields -1.
					int dose_id = intent.getIntExtra("DOSE_ID", -1);
					LocalDB.updateDoseStatus(Dose.Status.TAKEN.getStatusId(), dose_id, context);
					NotificationHandler.cancelReminder(context, dose_id);
					if (myDosagesFragment != null) {
						myDosagesFragment.getDosages();
					}
				} else if (intent.getAction().equals("MISS_NOTIFICATION")) {
					int dose_id = intent.getIntExtra("DOSE_ID", -1);
					LocalDB.updateDoseStatus(Dose.Status.MISSED.getStatusId(), dose_id, context);
					NotificationHandler.cancelReminder(context, dose_id);
					if (myDosagesFragment != null) {
						myDosagesFragment.getDosages();
					}


					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						int id_dosage = extras.getInt("id_dosage");
						LocalDB.getInstance(getApplicationContext()).findDosage(id_dosage);
					}
				}

			}
		}, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		NotificationHandler.prepareNotifications(this, PendingIntent.FLAG_UPDATE_CURRENT, 10);
		System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkk");

		// DOSE_ID takes precedence: an info dialog is shown only when there is no DOSE_ID and both
		// message and title are present.
		if (getIntent().hasExtra("DOSE_ID")) {
			int id = getIntent().getIntExtra("DOSE_ID", -1);
			Dose dose = LocalDB.getInstance(this).getDoseWithId(id);

			ShowDialogs.showTakeOrMissDialog(this, dose, true);
		} else if (getIntent().hasExtra("message") && getIntent().hasExtra("title")) {
			String message = getIntent().getStringExtra("message");
			String title = getIntent().getStringExtra("title");
			ShowDialogs.showInfoDialog(title, message, this);
		}


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.search_patients, menu);

		if (getSupportActionBar() != null) {

			getSupportActionBar().setLogo(ContextCompat.getDrawable(this, R.drawable.dr_widget));

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same dialog choice as at the end of onCreate, for intents delivered to the already
		// running activity.
		if (intent.hasExtra("DOSE_ID")) {
			int id = intent.getIntExtra("DOSE_ID", -1);
			Dose dose = LocalDB.getInstance(this).getDoseWithId(id);

			ShowDialogs.showTakeOrMissDialog(this, dose, true);
		} else if (intent.hasExtra("message") && intent.hasExtra("title")) {
			String message = intent.getStringExtra("message");
			String title = intent.getStringExtra("title");
			ShowDialogs.showInfoDialog(title, message, this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		((Globals) getApplication()).active = this;
		getFullScreenAdvert();
	}

	@Override
	public void onDestroy() {
		// Each receiver is removed the way it was registered: refreshReceiver through the local
		// broadcast manager, notificationReceiver through the context.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		unregisterReceiver(notificationReceiver);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("resolving_error", mResolvingError);
	}

	/**
	 * Clears the edit state and Globals.dosages, reloads the list when it exists and returns to
	 * level FIRST.
	 */
	public void resetDosage() {
		editDosage = null;
		newDosage = new Dosage();
		newCustomDrug = new CustomDrug();
		((Globals) getApplication()).dosages.clear();
		if (myDosagesFragment != null) {
			myDosagesFragment.getDosages();
		}
		backToLevel(NavigationLevel.FIRST);
	}

}
