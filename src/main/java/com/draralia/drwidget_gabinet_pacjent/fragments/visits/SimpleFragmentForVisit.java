/*
 * Shows a titled list of visit elements passed in the arguments: TITLE sets the heading, FIELD
 * goes to the adapter, and ELEMENTS is either a string ArrayList or a sparse array of
 * ParcelableString. onCreate sorts ELEMENTS into elementsArray or elements by its runtime type.
 * onCreateView then picks the matching adapter according to which of the two holds data.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.SimpleAdapterForVisitElements;
import com.draralia.drwidget_gabinet_pacjent.adapters.SimpleSparseAdapterForVisitElements;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

import java.util.ArrayList;

public class SimpleFragmentForVisit extends BaseFragment {

	/**
	 * Both containers start empty and onCreate replaces one of them, so the other stays as it is
	 * and tells onCreateView which adapter to use.
	 */
	public SparseArray<ParcelableString> elements = new SparseArray<>();
	public ArrayList<String> elementsArray = new ArrayList<>();
	public Globals globals;

	public static SimpleFragmentForVisit newInstance(Bundle bundle) {
		SimpleFragmentForVisit simpleFragment = new SimpleFragmentForVisit();
		simpleFragment.setArguments(bundle);
		return simpleFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			globals = (Globals) getActivity().getApplication();
		}
		if (getArguments() != null) {
			Object o = getArguments().get("ELEMENTS");
			// The runtime type decides: an ArrayList goes to elementsArray, and anything else is
			// read as a sparse parcelable array.
			if (o instanceof ArrayList) {
				elementsArray = getArguments().getStringArrayList("ELEMENTS");
			} else {
				elements = getArguments().getSparseParcelableArray("ELEMENTS");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_list, container, false);
		TextView title = view.findViewById(R.id.simpleTitle);
		if (getArguments() != null) {
			title.setText(getArguments().getString("TITLE"));
		}
		ListView simpleList = view.findViewById(R.id.simpleList);
		// An empty string list, whether never set or passed empty, leads to the sparse adapter fed
		// with elements.
		if (elementsArray.isEmpty()) {
			SimpleSparseAdapterForVisitElements adapter = new SimpleSparseAdapterForVisitElements(getActivity(), globals, getArguments().getString("FIELD"));
			adapter.setData(elements);
			adapter.notifyDataSetChanged();
			simpleList.setAdapter(adapter);
		} else {
			SimpleAdapterForVisitElements adapter = new SimpleAdapterForVisitElements(getActivity(), globals, getArguments().getString("FIELD"));
			adapter.setData(elementsArray);
			adapter.notifyDataSetChanged();
			simpleList.setAdapter(adapter);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		NavigateActivity activity = (NavigateActivity) getActivity();
		if (activity != null) {
			// Phones show the navigation as an arrow and tablets do not.
			if (Utils.isTablet(activity)) {
				activity.showNavigationAsArrow(false);
			} else {
				activity.showNavigationAsArrow(true);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves only the arguments bundle, under ARGUMENTS_KEY.
		if (getArguments() != null) {
			outState.putBundle("ARGUMENTS_KEY", getArguments());
		}
	}
}
