/*
 * Shows all stored measurements on a PlotView and gives entry points to adding a measurement and
 * to the history list. onCreateView inflates the layout and starts a background load that turns
 * each Measurement into a PlotMeasurementEntity. On the main thread the entities go into the plot
 * keyed by date, any running draw animation is ended and the plot is redrawn. The title and the
 * three checkboxes get listener objects that receive this fragment, while the add button and the
 * history menu item navigate at NavigationLevel.SECOND.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.weldanor.libmeasurementsplotview.PlotMeasurementEntity;
import com.weldanor.libmeasurementsplotview.PlotView;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;

import java.util.ArrayList;
import java.util.List;

public class MainMeasurementsFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and read later by the load task's onPostExecute, which assumes it
     * was found in the layout.
     */
    public PlotView plotView;

    /**
     * Factory that attaches the given arguments; callers in this package pass an empty Bundle.
     */
    public static MainMeasurementsFragment newInstance(Bundle args) {
        MainMeasurementsFragment fragment = new MainMeasurementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        // Only the history item of the shared emptymenu is made visible.
        MenuItem menuItem = menu.findItem(R.id.action_measurements_history);
        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(menuItem1 -> {
            if (getActivityBase() != null) {
                getActivityBase().navigate(new MeasurementsHistoryFragment(), NavigationLevel.SECOND);
            }
            return true;
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_measurements, container, false);
        plotView = view.findViewById(R.id.plot);
        new AsyncTask() {

            // Filled off the main thread and only handed to the plot in onPostExecute.
            public List<PlotMeasurementEntity> plotMeasurementEntities = new ArrayList<>();

            @Override
            public Object doInBackground(Object[] objects) {
                List<Measurement> allMeasurements = LocalDB.getInstance(getContext()).getAllMeasurements();
                // Copies date, both pressures, pulse and the on-drugs flag of each measurement
                // into a plot entity.
                for (Measurement measurement : allMeasurements) {
                    plotMeasurementEntities.add(new PlotMeasurementEntity(measurement.measurementDate, measurement.diastolicPressure, measurement.systolicPressure, measurement.pulse, measurement.onDrugs));
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                // The plot's map is changed here, on the main thread, and each entry's key is its
                // measurement date.
                for (PlotMeasurementEntity entity : plotMeasurementEntities) {
                    plotView.measurementsMap.put(entity.date, entity);
                }
                // stop a running draw animation so the new data is drawn at once
                if (plotView.isDrawing) {
                    plotView.isDrawing = false;
                    plotView.drawAnimator.end();
                }
                // Schedules a redraw with the updated data.
                plotView.invalidate();
            }
        }.execute();
        // The listener gets this fragment so it can reach the plot and the activity.
        view.findViewById(R.id.tittle).setOnClickListener(new MainMeasurementsFragmentChartInfoClickListener(this));

        CheckBox systolicCheckBox = view.findViewById(R.id.systolicCheckBox);
        CheckBox diastolicCheckBox = view.findViewById(R.id.diastolicCheckBox);
        CheckBox pulseCheckBox = view.findViewById(R.id.pulseCheckBox);
        // Each checkbox only flips a plot flag; the data is not reloaded.
        systolicCheckBox.setOnCheckedChangeListener(new MainMeasurementsFragmentSystolicCheckedChangeListener(this));
        diastolicCheckBox.setOnCheckedChangeListener(new MainMeasurementsFragmentDiastolicCheckedChangeListener(this));
        pulseCheckBox.setOnCheckedChangeListener(new MainMeasurementsFragmentPulseCheckedChangeListener(this));

        ImageButton addMeasurementButton = view.findViewById(R.id.addMeasurementButton);
        addMeasurementButton.setOnClickListener(view1 -> {
            BaseActivity activityBase = getActivityBase();
            if (activityBase != null) {
                // A new AddMeasurementsFragment is created on every tap, so each opens with the
                // current time.
                activityBase.navigate(new AddMeasurementsFragment(), NavigationLevel.SECOND);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must implement NavigateActivity, or this cast throws.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
        }
    }
}
