/*
 * Shows a fragment whose layout id comes from the "VIEW_KEY" argument. The fragment inflates that
 * layout, hides the keyboard, and on each resume tells its NavigateActivity host whether to show
 * navigation as an arrow.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;

public class SimpleViewFragment extends BaseFragment {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without arguments the fragment returns no view.
		if (getArguments() == null)
			return null;

		int layoutId = getArguments().getInt("VIEW_KEY");

		Bundle arguments = getArguments();
		if (arguments != null){
			layoutId = arguments.getInt("VIEW_KEY", layoutId);
		}

		View view = inflater.inflate(layoutId, container, false);
		// Hides the keyboard as soon as the view is inflated, so it does not carry over from the
		// previous screen.
		Utils.hideKeyboard(view, getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			// The three app checks always force the arrow. Other apps show the arrow on phones but
			// not on tablets. The cast assumes the host is a NavigateActivity.
			if (AppUtils.isDrugBaseLeaflets(getActivity()) || AppUtils.isDr100Pacjent(getActivity()) ||
					AppUtils.isApp(getActivity(), (UpdateUtils.Application.STANDARD_AND_SCALES))) {
				((NavigateActivity) getActivity()).showNavigationAsArrow(true);
			} else {
				((NavigateActivity) getActivity()).showNavigationAsArrow(!Utils.isTablet(getActivity()));
			}
		}
	}
}
