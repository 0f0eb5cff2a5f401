/*
 * Lists all stored measurements, newest first, each with the names of drugs that have doses on
 * that measurement's day. onCreateView gives the ListView an adapter over an empty list, then
 * UpdateMeasurmentsAsyncTask loads the measurements and builds each drug string in the background.
 * On the main thread the task sorts the results and replaces the adapter's data. Back key,
 * onBackPressed and the menu item all return to MainMeasurementsFragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.MeasurementsArrayAdapter;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class MeasurementsHistoryFragment extends BaseFragment {
    public ListView list;
    public MeasurementsArrayAdapter adapter;

    public MeasurementsHistoryFragment() {
    }

    @Override
    public void onBackPressed() {
        BaseActivity activityBase = getActivityBase();
        if (activityBase != null) {
            activityBase.navigate(MainMeasurementsFragment.newInstance(new Bundle()), NavigationLevel.FIRST);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurements_history, container, false);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Works only because the view was made focusable and given focus; ACTION_UP makes one
        // press navigate once.
        view.setOnKeyListener((view1, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                BaseActivity activityBase = getActivityBase();
                if (activityBase != null) {
                    activityBase.navigate(MainMeasurementsFragment.newInstance(new Bundle()), NavigationLevel.FIRST);
                }
                return true;
            } else {
                return false;
            }

        });

        list = view.findViewById(R.id.tempListView);

        // The adapter starts empty, so the list shows no rows until the task posts its results.
        ArrayList<Measurement> data = new ArrayList<>();
        adapter = new MeasurementsArrayAdapter(data, getContext());
        list.setAdapter(adapter);
        new UpdateMeasurmentsAsyncTask(adapter).execute();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_back_to_main_measurements);
        menuItem.setVisible(true);
        menuItem.setOnMenuItemClickListener(menuItem1 -> {
            BaseActivity activityBase = getActivityBase();
            if (activityBase != null) {
                activityBase.navigate(MainMeasurementsFragment.newInstance(new Bundle()), NavigationLevel.FIRST);
            }
            return true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
        }
    }


    /**
     * Holds the adapter only through a WeakReference, so a pending task does not keep it alive; if
     * it has been collected, doInBackground loads nothing and onPostExecute changes nothing.
     */
    public static class UpdateMeasurmentsAsyncTask extends AsyncTask {
        public WeakReference<MeasurementsArrayAdapter> adapterReference;
        /**
         * Written in doInBackground and read in onPostExecute.
         */
        public ArrayList<Measurement> measurementArrayList;

        public UpdateMeasurmentsAsyncTask(MeasurementsArrayAdapter adapter) {
            this.adapterReference = new WeakReference<>(adapter);
        }


        @Override
        public Object doInBackground(Object[] objects) {
            MeasurementsArrayAdapter measurementsArrayAdapter = adapterReference.get();
            if (measurementsArrayAdapter != null) {
                measurementArrayList = LocalDB.getInstance(measurementsArrayAdapter.getContext()).getAllMeasurements();

                // One dose query per measurement, so n measurements cost n queries after the
                // initial load.
                for (Measurement m : measurementArrayList) {
                    StringBuilder stringBuilder = new StringBuilder();
                    Cursor cursor = LocalDB.getInstance(measurementsArrayAdapter.getContext()).findDosesForDay(DateTimeFormat.getDateToString(m.measurementDate));
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The separator is added only between names: rows A and B give "A, B", and
                        // a day without doses gives an empty string.
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(cursor.getString(cursor.getColumnIndex("drug_name")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    m.drugsString = stringBuilder.toString();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            MeasurementsArrayAdapter measurementsArrayAdapter = adapterReference.get();
            if (measurementsArrayAdapter != null) {
                ArrayList<Measurement> measurementArray = measurementsArrayAdapter.dataSet;
                // Clearing and refilling the adapter's own list keeps the adapter bound to the
                // same object; notifyDataSetChanged then redraws the ListView.
                measurementArray.clear();
                // The negated compareTo sorts by date descending: if o1 is later, compareTo is
                // positive, its negation negative, so o1 comes first.
                Collections.sort(measurementArrayList, (o1, o2) -> -o1.measurementDate.compareTo(o2.measurementDate));
                measurementArray.addAll(measurementArrayList);
                measurementsArrayAdapter.notifyDataSetChanged();
            }
        }
    }
}
