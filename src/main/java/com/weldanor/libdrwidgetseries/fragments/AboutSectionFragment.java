/*
 * Shows the about screen for the running application. It inflates the section layout, fills in the
 * app version, the database version date and the refund date, and makes visible only the buttons
 * the current application lists in availableButtonsMapping. Button clicks either act in place
 * (update, rate) or build a fragment that is handed to onButtonsListener for navigation, while
 * description and help go to onUnknownButtonListener. The dates are refreshed on resume and
 * whenever the shared version observable notifies the observer registered in onCreateView.
 * onCreate, onResume and onPause change the host activity's logo.
 */
package com.weldanor.libdrwidgetseries.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.VersionUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.AboutFragment;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.ExplainsFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AboutSectionFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept as fields so updateFieldsAfterDbUpdate can rewrite them later; both are null until
	 * onCreateView runs.
	 */
	public TextView dbText;
	public TextView refText;
	
	/**
	 * Receives clicks on the description and help buttons; when null, those clicks are dropped.
	 */
	public View.OnClickListener onUnknownButtonListener = null;
	/**
	 * Receives each fragment built in onClick; when null, the fragment is discarded and nothing
	 * navigates.
	 */
	public UpdateService.Callback<BaseFragment> onButtonsListener = null;

	/**
	 * Lists, for each application, the button ids that onActivityCreated makes visible. An
	 * application with no entry, such as GABINET_PACJENT or DR_100, gets none of them switched on,
	 * so those buttons keep the visibility set in the layout.
	 */
	public static final Map<UpdateUtils.Application, List<Integer>> availableButtonsMapping = new EnumMap<>(UpdateUtils.Application.class);

	static {
		availableButtonsMapping.put(UpdateUtils.Application.DRUG_BASE_POLPHARMA, Arrays.asList(R.id.bDescr, R.id.bDoUpdate, R.id.bExplains));
		availableButtonsMapping.put(UpdateUtils.Application.ICD10, Arrays.asList(R.id.bDoUpdate, R.id.bExplains));
		availableButtonsMapping.put(UpdateUtils.Application.INTERACT, Collections.singletonList(R.id.bDoUpdate));
		availableButtonsMapping.put(UpdateUtils.Application.MED_CALC, Arrays.asList(R.id.bDoUpdate, R.id.bExplains));
		availableButtonsMapping.put(UpdateUtils.Application.STANDARD_AND_SCALES, Collections.singletonList(R.id.bDoUpdate));
		availableButtonsMapping.put(UpdateUtils.Application.EWUS, Collections.singletonList(R.id.bHelp));
		availableButtonsMapping.put(UpdateUtils.Application.ICD9, Collections.singletonList(R.id.bDoUpdate));
		availableButtonsMapping.put(UpdateUtils.Application.LEP, Collections.singletonList(R.id.bDoUpdate));
		availableButtonsMapping.put(UpdateUtils.Application.PES, Collections.singletonList(R.id.bDoUpdate));
		availableButtonsMapping.put(UpdateUtils.Application.ANTIBIOTICS, Collections.singletonList(R.id.bDoUpdate));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Example: for ICD10 the lookup yields bDoUpdate and bExplains, and only those two are
		// switched to VISIBLE.
		final UpdateUtils.Application application = UpdateUtils.Application.fromContext(getActivity());
		final List<Integer> buttonIds = availableButtonsMapping.get(application);
		final View view = getView();
		if (buttonIds != null && view != null) {
			for (Integer buttonId : buttonIds) {
				view.findViewById(buttonId).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Fragment fragment = null;
		// Description and help are not handled here; they are passed on to the host's listener.
		if ((viewId == R.id.bDescr) || (viewId == R.id.bHelp)) {
			if (this.onUnknownButtonListener != null) {
				this.onUnknownButtonListener.onClick(v);
			}
		} else if (viewId == R.id.bDoUpdate) {
			// Acts in place, and no fragment is built, so nothing is forwarded at the end.
			Utils.doUpdate(getActivity());
		} else if (viewId == R.id.bInfo) {
			fragment = new SimpleViewFragment();
			Bundle bundle = new Bundle();
			fragment.setArguments(bundle);
			// The layout to show is passed under VIEW_KEY; the info and licence branches differ
			// only in that layout id.
			bundle.putInt("VIEW_KEY", R.layout.l_information_drwidget);
		} else if (viewId == R.id.bLicense) {
			fragment = new SimpleViewFragment();
			Bundle bundle = new Bundle();
			fragment.setArguments(bundle);
			bundle.putInt("VIEW_KEY", R.layout.l_licence_drwidget);
		} else if (viewId == R.id.bExplains) {
			fragment = new ExplainsFragment();
			Bundle bundle = new Bundle();
			fragment.setArguments(bundle);
			bundle.putInt("VIEW_KEY", R.layout.f_explains);
		} else if (viewId == R.id.bAbout) {
			final DataBase dataBase = DataBase.getInstance(getActivity());
			// ICD9 gets an empty extra text here, while onCreateView already shows its extra text
			// on this screen.
			if (AppUtils.isApp(getActivity(), UpdateUtils.Application.ICD9)) {
				fragment = AboutFragment.newInstance(dataBase.getVersion(getActivity()),
						dataBase.getRefundDate(getActivity()), "");
			} else {
				fragment = AboutFragment.newInstance(dataBase.getVersion(getActivity()), dataBase.getRefundDate(getActivity()),
								dataBase.getExtraText(getActivity()));
			}
		} else if (viewId == R.id.bRate) {
			// Assumes the host is an AppCompatActivity; any other host throws ClassCastException.
			AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
			CommonUtils.showRateDialog(compatActivity, compatActivity.getString(R.string.app_name));			
		} else if (viewId == R.id.bRecommended) {
			fragment = new RecommendedFragment();
		} else {
			// Any other clicked id is logged to Sentry with the id as a value and then rejected
			// with IllegalArgumentException. A new button wired in onCreateView must also get a
			// branch here.
			HashMap<String, String> mapOfValues = new HashMap<String, String>();
			mapOfValues.put("Brak elementu o id ", String.valueOf(viewId));
			SentryUtils.logSentryDefaultError(getActivity(),
			                                  "Brak pozycji o podanym id",
			                                  "Brak elementu",
			                                  "Brak elementu o podanym id" , mapOfValues);
			throw new IllegalArgumentException(String.format(Utils.PL, "Unknown operation id=%d", viewId));
		}
		// Only the info, licence, explains, about and recommended branches reach this point with a
		// fragment.
		if (fragment != null && this.onButtonsListener != null) {
			((UpdateService.Callback) this.onButtonsListener).callback(fragment);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logo switches to the pusty drawable unless isDr100Pacjent holds or the app is
		// GABINET_PACJENT or DR_100; onResume repeats the same test.
		if ((getActivity() != null) && !AppUtils.isDr100Pacjent(getActivity())
				&& !AppUtils.isApp(getActivity(), UpdateUtils.Application.GABINET_PACJENT)
				&& !AppUtils.isApp(getActivity(), UpdateUtils.Application.DR_100)) {
			((NavigateActivity) getActivity()).changeLogo(R.drawable.pusty);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.f_about_drwidget_section_new, container, false);
		final TextView appNameText = view.findViewById(R.id.appNameAndVersion);
		this.dbText = view.findViewById(R.id.dbText);
		this.refText = view.findViewById(R.id.refText);
        final TextView extraTextView = view.findViewById(R.id.extraText);
		appNameText.setText(String.format("%s %s", getString(R.string.app_name), AppUtils.getAppVersion(getActivity())));
		DataBase dataBase = DataBase.getInstance(getActivity());
		dbText.setText(dataBase.getVersionDateAsString(getActivity()));
		// Each view creation installs a fresh shared observable, so observers on the previous one
		// are no longer reached through VersionUtils.versionObservable. The observer added below
		// reruns updateFieldsAfterDbUpdate on each notification.
		VersionUtils.VersionObservableForSettings observable = new VersionUtils.VersionObservableForSettings();
		VersionUtils.versionObservable = observable;
		VersionObserverForSettings observer = new VersionObserverForSettings();
		VersionUtils.versionObservable.addObserver(observer);
		final UpdateUtils.Application application = UpdateUtils.Application.fromContext(getActivity());
		// Applications without refund data hide both the refund value and its title.
		if (application.hasRefund()) {
			String refundDate = dataBase.getRefundDate(getActivity());
			refText.setText(refundDate);
		} else {
			final TextView refTitleView = view.findViewById(R.id.refTitle);
			refText.setVisibility(View.GONE);
			refTitleView.setVisibility(View.GONE);
		}

		// Only ICD9 fills the extra text, and a null value leaves the layout's text in place.
		if (AppUtils.isApp(getActivity(), UpdateUtils.Application.ICD9)) {
			final String extraText = dataBase.getExtraText(getActivity());
			if (extraText != null) {
				extraTextView.setText(extraText);
			}
		}
		// All nine buttons get this listener whether visible or not, so onClick must have a branch
		// for each of these ids.
		view.findViewById(R.id.bDescr).setOnClickListener(this);
		view.findViewById(R.id.bHelp).setOnClickListener(this);
		view.findViewById(R.id.bDoUpdate).setOnClickListener(this);
		view.findViewById(R.id.bInfo).setOnClickListener(this);
		view.findViewById(R.id.bLicense).setOnClickListener(this);
		view.findViewById(R.id.bExplains).setOnClickListener(this);
		view.findViewById(R.id.bAbout).setOnClickListener(this);
		view.findViewById(R.id.bRate).setOnClickListener(this);
        view.findViewById(R.id.bRecommended).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sets the dr_widget logo on every pause, whatever the application.
		if (getActivity() != null) {
			((NavigateActivity) getActivity()).changeLogo(R.drawable.dr_widget);
		}
	}
	
	@Override
	public void onResume() {
		if ((getActivity() != null) && !AppUtils.isDr100Pacjent(getActivity())
				&& !AppUtils.isApp(getActivity(), UpdateUtils.Application.GABINET_PACJENT)
				&& !AppUtils.isApp(getActivity(), UpdateUtils.Application.DR_100)) {
			NavigateActivity navigateActivity = (NavigateActivity) getActivity();
			navigateActivity.changeLogo(R.drawable.pusty);
		}
		super.onResume();		
		// Rereads the dates in case the database changed while the screen was not shown.
		updateFieldsAfterDbUpdate();
		// The back arrow is shown only when there is an action bar, and either not on a tablet or
		// for STANDARD_AND_SCALES, which shows it on tablets too.
		if (((NavigateActivity) getActivity()).getSupportActionBar()!=null &&
				(!Utils.isTablet(getActivity()) || AppUtils.isApp(getActivity(), UpdateUtils.Application.STANDARD_AND_SCALES))) {
			((NavigateActivity) getActivity()).showNavigationAsArrow(true);
		}
	}

    /**
     * Rereads the version date and refund date from the embedded database and writes them into the
     * text views. The null checks cover calls made before onCreateView has set the fields, and the
     * refund text is written even when onCreateView hid it.
     */
    public void updateFieldsAfterDbUpdate() {
    	DataBase dataBase;
    	dataBase = DataBase.getInstance(getActivity());
    	if (dbText != null) {
    		dbText.setText(dataBase.getVersionDateAsString(getActivity()));
    	}
	    String refundDate = dataBase.getRefundDate(getActivity());
	    if (refText != null) {
	    	refText.setText(refundDate);
	    }
    }
	
	/**
	 * As a non-static inner class, each observer holds this fragment and refreshes its fields on
	 * every notification.
	 */
	public class VersionObserverForSettings implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			updateFieldsAfterDbUpdate();			
		}
	}
}
