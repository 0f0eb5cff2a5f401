/*
 * Shows the patient's planned or past visits from lists held in Globals, switching between them
 * with the actual flag. onCreate installs a fresh UpdateVisitsHandler in Globals. onCreateView
 * builds a new VisitAdapter there with its list and empty-state image and fills it from
 * plannedVisits or historicalVisits; the button listeners receive this fragment. onResume
 * downloads the selected list when it is empty and uses globals.shouldLoadVisits to decide on a
 * further network refresh, which pull-to-refresh also triggers through updateVisitsIfIsNetwork.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.UpdateVisitsHandler;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

public class VisitListFragment extends BaseFragment implements CalendarDatePickerDialogFragment.OnDateSetListener {

	public SwipeRefreshLayout swipeContainer;
	public Globals globals;
	/**
	 * true selects planned visits and false selects past ones; the flag is passed to every update
	 * call.
	 */
	public boolean actual = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}
		// Each creation replaces the handler in Globals, so later updates go through this
		// instance.
		globals.updateVisitsHandler = new UpdateVisitsHandler(globals);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.emptymenu, menu);
		if (getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}
		// The action bar logo is set again each time the options menu is created.
		ActionBar actionBar = ((NavigateActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setLogo(getActivity().getDrawable(R.drawable.dr_widget));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view;

		view = inflater.inflate(R.layout.visits_list, container, false);

		final Button plannedButton = view.findViewById(R.id.plannedButton);
		final Button pastButton = view.findViewById(R.id.pastButton);
		final ImageView noVisits = view.findViewById(R.id.noVisits);
		// The actual flag picks the planned list or the past list; an empty list is downloaded.
		plannedButton.setOnClickListener(new PlannedVisitsClickListener(this));

		pastButton.setOnClickListener(new PastVisitsClickListener(this));

		swipeContainer = view.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(this::updateVisitsIfIsNetwork);
		swipeContainer.setColorSchemeResources(R.color.register_button_color,
				R.color.register_button_color,
				R.color.register_button_color,
				R.color.register_button_color);

		final ListView listView = view.findViewById(R.id.listViewVisits);
		ImageButton addButton = view.findViewById(R.id.addVisitButton);

		addButton.setOnClickListener(new OpenAddVisitClickListener(this));

		// The adapter in Globals is replaced on each view creation, so it refers to this view's
		// ListView and noVisits image.
		globals.visitAdapter = new VisitAdapter((NavigateActivity) getActivity(), globals, false, false);
		globals.visitAdapter.emptyListView = noVisits;
		globals.visitAdapter.list = listView;

		listView.setAdapter(globals.visitAdapter);

		if (actual) {
			globals.visitAdapter.setData(globals.plannedVisits);
		} else {
			globals.visitAdapter.setData(globals.historicalVisits);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			NavigateActivity activity = (NavigateActivity) getActivity();
			activity.showNavigationAsArrow(false);

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			// A date picker dialog found in the FragmentManager under this tag is linked to this
			// fragment again; onDateSet ignores the picked date.
			CalendarDatePickerDialogFragment calendarDatePickerFragment =
					(CalendarDatePickerDialogFragment) fragmentManager.findFragmentByTag("FRAG_TAG_DATE_PICKER");
			if (calendarDatePickerFragment != null) {
				calendarDatePickerFragment.setOnDateSetListener(this);
			}
		}

		// A null or empty list for the current mode is downloaded at once, while a filled list
		// clears shouldLoadVisits so the network refresh below is skipped.
		if (actual && (globals.plannedVisits == null || globals.plannedVisits.isEmpty())) {
			globals.updateVisitsHandler.updateVisits(getActivity(), actual);
		} else if (!actual && (globals.historicalVisits == null || globals.historicalVisits.isEmpty())) {
			globals.updateVisitsHandler.updateVisits(getActivity(), actual);
		} else {
			globals.shouldLoadVisits = false;
		}

		// The flag ends every resume as true. A resume that finds the list empty therefore also
		// runs updateVisitsIfIsNetwork, unless the flag was cleared since the last resume; the
		// else branch and the line after it only restore the flag.
		if (globals.shouldLoadVisits) {
			updateVisitsIfIsNetwork();
		} else {
			globals.shouldLoadVisits = true;
		}
		globals.shouldLoadVisits = true;
	}

	@Override
	public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		// The visit list does not react to a picked date
	}

	public final void updateVisitsIfIsNetwork() {
		// Without a network only a toast is shown and no update starts; with one, the handler
		// receives swipeContainer along with the mode.
		if (Utils.isNetworkAvailable(getActivity())) {
			globals.updateVisitsHandler.updateVisits(getActivity(), swipeContainer, actual);
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fixed entry is written so the saved state always holds at least one key; the arguments
		// are copied under ARGUMENTS_KEY when present.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		if (getArguments() != null) {
			outState.putBundle("ARGUMENTS_KEY", getArguments());
		}
	}
}
