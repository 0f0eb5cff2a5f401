/*
 * Fragment that shows the progress_indicator layout. It is retained across configuration changes
 * and starts hidden once its activity is created; after that, callers toggle it with
 * setVisibility.
 */
package com.weldanor.utils.user_interface.progress_indicator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * Simple progress indicator which can pe used as fragment
 */
public class ProgressFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setVisibility(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_indicator, null);
	}

	public void setVisibility(boolean visible) {
		// Before the view exists, or after it is destroyed, getView returns null and the call does
		// nothing.
		View view = getView();
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
