/*
 * Lets the user enter systolic pressure, diastolic pressure, pulse, a note and a date and time,
 * then saves them as a new row in the local measurement table. The fragment owns one Calendar,
 * dateTimeSelected, and the nested date and time dialogs receive that same object, change it in
 * place and call onActivityResult here, which only refreshes the button labels. The add button
 * zeroes the seconds, copies the picker values on the main thread, inserts the row in a background
 * task with an on-drugs flag taken from that day's doses, and then navigates to
 * MainMeasurementsFragment. Back key, menu item and onBackPressed go to the same screen without
 * saving.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddMeasurementsFragment extends BaseFragment {
    /**
     * The chosen date and time; it starts at the moment the fragment is constructed and is shared
     * by reference with both picker dialogs.
     */
    public Calendar dateTimeSelected;
    /**
     * 24-hour pattern in the Polish locale, so 2:05 PM is shown as 14:05.
     */
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateFormat;
    public NumberPicker systolicNumberPicker;
    public NumberPicker diastolicNumberPicker;
    public NumberPicker pulseNumberPicker;
    public Button timeButton, dateButton;
    public EditText note;

    public AddMeasurementsFragment() {
        timeFormat = new SimpleDateFormat("HH:mm", new Locale("pl"));
        dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", new Locale("pl"));
        dateTimeSelected = Calendar.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked: 420 is the code the time button registers and 422 the one
        // the date button registers. The dialog has already changed dateTimeSelected, so only the
        // label is reformatted; resultCode and data are not read.
        if (requestCode == 420) {
            if (timeButton != null) {
                timeButton.setText(timeFormat.format(dateTimeSelected.getTime()));
            }
        } else if (requestCode == 422) {
            if (dateButton != null) {
                dateButton.setText(dateFormat.format(dateTimeSelected.getTime()));
            }
        }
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
        View v = inflater.inflate(R.layout.dialog_add_measurement, container, false);

        LinearLayout linearLayout = v.findViewById(R.id.number_pickers);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Converts 100 dp to pixels; at density 2.0 this gives 200 px, and the cast drops any
        // fraction.
        int numberPickerHeight = (int) (100 * displayMetrics.density);
        // Width 0 with weight 1 makes the three pickers split the row equally; this one params
        // object is shared by all three.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, numberPickerHeight);
        params.weight = 1;

        systolicNumberPicker = new NumberPicker(getContext());
        systolicNumberPicker.setLayoutParams(params);
        // Bounds come from integer resources; with wrapping on, scrolling past the maximum
        // continues at the minimum.
        systolicNumberPicker.setMinValue(resources.getInteger(R.integer.min_systolic));
        systolicNumberPicker.setMaxValue(resources.getInteger(R.integer.max_systolic));
        systolicNumberPicker.setWrapSelectorWheel(true);

        diastolicNumberPicker = new NumberPicker(getContext());
        diastolicNumberPicker.setLayoutParams(params);
        diastolicNumberPicker.setMinValue(resources.getInteger(R.integer.min_diastolic));
        diastolicNumberPicker.setMaxValue(resources.getInteger(R.integer.max_diastolic));
        diastolicNumberPicker.setWrapSelectorWheel(true);

        pulseNumberPicker = new NumberPicker(getContext());
        pulseNumberPicker.setLayoutParams(params);
        pulseNumberPicker.setMinValue(resources.getInteger(R.integer.min_pulse));
        pulseNumberPicker.setMaxValue(resources.getInteger(R.integer.max_pulse));
        pulseNumberPicker.setWrapSelectorWheel(true);

        // The pickers exist even if the container is missing, so onPreExecute can still read their
        // values.
        if (linearLayout != null) {
            linearLayout.addView(systolicNumberPicker);
            linearLayout.addView(diastolicNumberPicker);
            linearLayout.addView(pulseNumberPicker);
        }


        dateButton = v.findViewById(R.id.data_button);
        timeButton = v.findViewById(R.id.godzina_butto);
        if (dateButton != null) {
            dateButton.setText(dateFormat.format(dateTimeSelected.getTime()));
        }
        if (timeButton != null) {
            timeButton.setText(timeFormat.format(dateTimeSelected.getTime()));
        }

        dateButton.setOnClickListener(view -> {
            AddMeasurementsFragment.DatePickerFragment datePickerFragment = new AddMeasurementsFragment.DatePickerFragment();
            // Passes the fragment's own Calendar, so the dialog's edits land directly in
            // dateTimeSelected.
            datePickerFragment.calendar = dateTimeSelected;
            // The dialog reports back to onActivityResult with this request code.
            datePickerFragment.setTargetFragment(AddMeasurementsFragment.this, 422);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        });

        timeButton.setOnClickListener(view -> {
            AddMeasurementsFragment.TimePickerFragment timePickerFragment = new AddMeasurementsFragment.TimePickerFragment();
            timePickerFragment.calendar = dateTimeSelected;
            timePickerFragment.setTargetFragment(AddMeasurementsFragment.this, 420);
            timePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        });

        note = v.findViewById(R.id.notatka);

        Button addButton = v.findViewById(R.id.dodaj_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Seconds are cleared so the saved time matches the minute shown on the time
                // button.
                dateTimeSelected.set(Calendar.SECOND, 0);
                new AsyncTask() {

                    public int diastolic;
                    public int systolic;
                    public int pulse;
                    public String noteString;

                    @Override
                    public void onPreExecute() {
                        // Progress stays visible until onPostExecute hides it.
                        getActivityBase().setProgressVisible(true);
                        // Values are copied here, on the main thread, so doInBackground works on
                        // plain fields and never touches the views.
                        systolic = systolicNumberPicker.getValue();
                        diastolic = diastolicNumberPicker.getValue();
                        pulse = pulseNumberPicker.getValue();
                        noteString = note.getText().toString();
                        super.onPreExecute();
                    }

                    @Override
                    public Object doInBackground(Object[] objects) {
                        int userId = LocalDB.getInstance(getContext()).getLoggedUserId();
                        // any dose scheduled for that day marks the measurement as taken on drugs
                        Cursor cursor = LocalDB.getInstance(getActivity()).findDosesForDay(DateTimeFormat.getDateToString(dateTimeSelected));
                        // On an empty cursor moveToFirst fails and isAfterLast is true, so onDrugs
                        // is true exactly when the query returns at least one row; it is stored as
                        // 1 or 0.
                        cursor.moveToFirst();
                        boolean onDrugs = !cursor.isAfterLast();
                        cursor.close();
                        Measurement measurement = new Measurement(-1,
                                dateTimeSelected,
                                diastolic,
                                systolic,
                                pulse,
                                noteString,
                                onDrugs ? 1 : 0,
                                userId,
                                0,
                                1,
                                1);

                        // The ContentValues keys are the column names of the measurement table.
                        SQLiteDatabase db = LocalDB.getInstance(getActivity()).getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("measurement_date", DateTimeFormat.getDateAndTimeToString(measurement.measurementDate));
                        contentValues.put("diastolic_pressure", measurement.diastolicPressure);
                        contentValues.put("systolic_pressure", measurement.systolicPressure);
                        contentValues.put("pulse", measurement.pulse);
                        contentValues.put("note", measurement.note);
                        contentValues.put("on_drugs", measurement.onDrugs);
                        contentValues.put("user_id", measurement.userId);
                        contentValues.put("exist_status", measurement.existStatus);
                        contentValues.put("sync_status", measurement.syncStatus);
                        contentValues.put("measurement_source", measurement.measurementSource);
                        // If insertOrThrow throws, setTransactionSuccessful is skipped and
                        // endTransaction in the finally block rolls the insert back; the exception
                        // then leaves doInBackground.
                        db.beginTransaction();
                        try {
                            int id = (int) db.insertOrThrow("measurement", null, contentValues);
                            db.setTransactionSuccessful();
                            // The returned row id is stored on the object for the log line.
                            measurement.id = id;
                            Log.d("LOCALDB", "saveMeasurementToDB: " + id + " " + measurement);
                        } finally {
                            db.endTransaction();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // If the fragment is no longer attached to a BaseActivity, nothing further
                        // is done.
                        BaseActivity activityBase = getActivityBase();
                        if (activityBase != null) {
                            activityBase.setProgressVisible(false);
                            activityBase.navigate(MainMeasurementsFragment.newInstance(new Bundle()), NavigationLevel.FIRST);
                        }
                    }
                }.execute();
            }
        });


        // The root view must be focusable and hold focus, or its key listener never receives the
        // back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Reacting only on ACTION_UP navigates once per press; returning true consumes the
            // key, other keys return false and pass on.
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
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared emptymenu resource is inflated and only the back item is made visible.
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
        // The host activity must implement NavigateActivity, or this cast throws.
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
        }
    }


    /**
     * Date dialog that edits the Calendar in calendar. It must be set before the dialog is shown,
     * because onCreateDialog reads it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Calendar calendar;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so January is 0 in both
            // and no shift is needed.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the date fields change; hour and minute stay as they were.
            calendar.set(year, month, day);
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                // Calls the target directly with the code it registered (422 from the date
                // button); onActivityResult does not read the second argument.
                targetFragment.onActivityResult(getTargetRequestCode(), 422, null);
            }
        }

    }

    /**
     * Time dialog that edits the Calendar in calendar. It must be set before the dialog is shown.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        public Calendar calendar;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // The dialog shows 12- or 24-hour entry according to the device setting.
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The hour arrives as 0–23 in either mode, so 2 PM sets HOUR_OF_DAY to 14; the date is
            // left alone.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), 420, null);
            }
        }
    }
}
