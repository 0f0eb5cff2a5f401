/*
 * Runs a step-by-step form for finding a visit slot: town, specialty, departments, doctor, then
 * date and time, and each filled step enables the next button. Choices persist between openings in
 * the application-wide map globals.fieldsToAddVisit, which onCreateView replays through
 * setFieldTextIfNeeded in chain order, so IDs parsed from earlier steps, such as specialtyId, are
 * set before the departments request is built. Departments are fetched when the cached list is
 * empty and shown as checkboxes whose states live in departmentIds. Date and time choices edit
 * startCalendar in place and are copied as text into visit; button clicks are handled by listener
 * classes that receive this fragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetSpecOrDepart;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AddVisitFragment extends BaseFragment {

    public ScrollView chooseDataLayout;
    public Button townButton;
    public Button specialtyButton;
    public Button departmentsButton;
    public Button doctorButton;
    public Button visitDataField;
    public Button visitTimeField;
    public int specialtyId = -1;
    /**
     * Department id to checked state, filled when the checkboxes are built and updated by their
     * listeners; entries set to false stay in the array, so readers must check valueAt.
     */
    public SparseBooleanArray departmentIds = new SparseBooleanArray();
    /**
     * Stays -1 until a stored "doctor" value is parsed in setFieldTextIfNeeded.
     */
    public int doctorId = -1;
    /**
     * Holds the chosen visit start; the pickers and the rounding in setFieldTextIfNeeded change
     * this one object rather than replacing it, except when a doctor is restored outside edit
     * mode.
     */
    public Calendar startCalendar = Calendar.getInstance();
    public Calendar endCalendar;
    public Globals globals;
    public Visit visit;
    public VisitAdapter adapter;
    public RelativeLayout resultsLayout;
    public LinearLayout buttonLayoyut;
    public TextView addVisitTitle;
    /**
     * Set from the EDIT argument; when true, restoring the doctor step leaves the date and time
     * untouched.
     */
    public boolean edit;


    /**
     * Shared by all instances; its output is what ends up in visit.date.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd",
            Utils.PL);

    public final static SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("HH:mm",
            Utils.PL);

    public static AddVisitFragment newInstance(Bundle args) {

        AddVisitFragment fragment = new AddVisitFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes the four stored steps and disables every button after the town, so only the town can
     * be picked next; button texts and departmentIds are not reset here.
     */
    public void clearAllFields() {
        if (globals != null && globals.fieldsToAddVisit != null) {
            globals.fieldsToAddVisit.remove("city");
            disableButton(specialtyButton);
            globals.fieldsToAddVisit.remove("specialty");
            disableButton(departmentsButton);
            globals.fieldsToAddVisit.remove("department");
            disableButton(doctorButton);
            globals.fieldsToAddVisit.remove("doctor");
            disableButton(visitDataField);
            disableButton(visitTimeField);
        }

    }

    /**
     * Builds repeated query parameters from the checked entries only, e.g. keys 3 true, 7 false, 9
     * true give "&departments_ids=3&departments_ids=9" inside the loop, and the leading "&" is
     * then dropped.
     */
    public final String createDepartmentsString() {
        String departments = "";

        for (int i = 0; i < departmentIds.size(); i++) {
            if (departmentIds.valueAt(i)) {
                departments = String.format("%s&departments_ids=%s",
                        departments,
                        String.valueOf(departmentIds.keyAt(i)));
            }
        }

        // An empty string means no department is checked and is returned unchanged, because
        // substring(1) on it would fail.
        return !departments.isEmpty() ? departments.substring(1) : departments;
    }

    /**
     * Same walk as createDepartmentsString but joins ids with commas: 3 true, 7 false, 9 true give
     * ",3,9", returned as "3,9".
     */
    public final String createDepartmentsStringWithCommas() {
        String departments = "";

        for (int i = 0; i < departmentIds.size(); i++) {
            if (departmentIds.valueAt(i)) {
                departments = String.format("%s,%s", departments, String.valueOf(departmentIds.keyAt(i)));
            }
        }

        return !departments.isEmpty() ? departments.substring(1) : departments;
    }

    /**
     * The hint colour matters only while the button has no text, so a cleared step looks gray.
     */
    public final void disableButton(Button button) {
        button.setEnabled(false);
        if (getActivity() != null) {
            button.setHintTextColor(ContextCompat.getColor(getActivity(),
                    R.color.gray_for_separators));
        }
    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {
            NavigateActivity activity = (NavigateActivity) getActivity();
            // Navigation returns first; the stored choices are then cleared so the next opening
            // starts from the town step.
            activity.backToLevel(activity.getCurrentLevel(false));
        }

        clearAllFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // A fresh Visit is created on each creation and receives only the arguments that are
        // present; absent keys leave its defaults.
        visit = new Visit();
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("DOCTOR_ID")) {
                visit.doctorId = arguments.getInt("DOCTOR_ID");
            }
            if (arguments.containsKey("DEPARTMENT_ID")) {
                visit.departmentId = arguments.getInt("DEPARTMENT_ID");
            }
            if (arguments.containsKey("OLD_VISIT_ID")) {
                visit.visitId = arguments.getInt("OLD_VISIT_ID");
            }
            if (arguments.containsKey("EDIT")) {
                edit = arguments.getBoolean("EDIT");
            }

            if (arguments.containsKey("DOCTOR_SPECS")) {
                visit.doctorSpec = arguments.getIntegerArrayList("DOCTOR_SPECS");
            }
            if (arguments.containsKey("VISIT_SPEC")) {
                visit.visitSpec = arguments.getParcelable("VISIT_SPEC");
            }
        }

        // globals is assigned only when an activity is attached; onResume assigns it again in case
        // it is still null.
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }

        // The free-terms adapter lives in globals and is shared by every instance of this
        // fragment; an existing one has its edit flag forced off for this search.
        if (globals.visitAdapterForFreeTerms == null) {
            globals.visitAdapterForFreeTerms = new VisitAdapter((NavigateActivity) getActivity(),
                    globals, true, false);
        } else {
            globals.visitAdapterForFreeTerms.edit = false;
        }

        adapter = globals.visitAdapterForFreeTerms;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are looked up first because setFieldTextIfNeeded and the departments block below
        // write to these fields.
        View view = inflater.inflate(R.layout.add_visit, container, false);
        visitDataField = view.findViewById(R.id.dateField);
        visitTimeField = view.findViewById(R.id.hourField);
        final Button addVisitButton = view.findViewById(R.id.addVisitButton);
        final Button cancelVisitButton = view.findViewById(R.id.cancelVisitButton);
        townButton = view.findViewById(R.id.townField);
        specialtyButton = view.findViewById(R.id.specialtyField);
        departmentsButton = view.findViewById(R.id.departmentsField);
        doctorButton = view.findViewById(R.id.doctorField);
        LinearLayout departmentsLayout = view.findViewById(R.id.departmentsLayout);
        addVisitTitle = view.findViewById(R.id.addVisitTitle);
        LinearLayout noResultsLayout = view.findViewById(R.id.noResultsLayout);
        resultsLayout= view.findViewById(R.id.resultsLayout);
        chooseDataLayout= view.findViewById(R.id.chooseDataLayout);
        buttonLayoyut= view.findViewById(R.id.buttonLayoyut);

        ListView visitResults = view.findViewById(R.id.visitResults);
        visitResults.setAdapter(adapter);

        view.findViewById(R.id.searchAgainButton).setOnClickListener(new AddVisitSearchAgainClickListener(this));

        cancelVisitButton.setOnClickListener(v -> clearAllFields());

        // Order matters: each call enables the button named as its third argument, and the
        // specialty call sets specialtyId, which the departments URL below needs.
        setFieldTextIfNeeded(townButton, "city", specialtyButton);

        setFieldTextIfNeeded(specialtyButton, "specialty", departmentsButton);

        setFieldTextIfNeeded(departmentsButton, "department", doctorButton);

        setFieldTextIfNeeded(doctorButton, "doctor", visitDataField);

        // Departments are only listed once a specialty is stored; the town button's text, set just
        // above, goes into the URL as the city.
        if (globals.fieldsToAddVisit.containsKey("specialty")) {
            SparseArray<ParcelableString> departments = null;
            // A cached list is reused; an empty cache counts as missing, so a failed earlier fetch
            // is retried.
            if (globals.departmentsAsStrings == null || globals.departmentsAsStrings.size() == 0) {
                departments = new SparseArray<>();
                String url = "";
                try {
                    url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod),
                            Urls.GET_DEPARTMENTS
                                    .replace("##FACILITY_ID_VALUE##",
                                            String.valueOf(globals.loggedUser.facility))
                                    .replace("##CITY_VALUE##",
                                            TextUtils.changeStringToUrlSafeString(
                                                    townButton.getText().toString()))
                                    .replace("##SPEC_ID_VALUE##", String.valueOf(specialtyId))
                                    .replace("##TOKEN##", globals.token));
                    GetSpecOrDepart task = new GetSpecOrDepart(getActivity());
                    // Waits at most 10000 ms for the task's result; on timeout, interruption or
                    // task failure the empty array created above stays in departments.
                    departments = (SparseArray<ParcelableString>) task.execute(new String[]{url})
                            .get(10000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // The URL is logged with the token hidden, plus the chosen city when present.
                    final HashMap<String, String> additionalData = new HashMap<>();
                    additionalData.put("url", Urls.hideToken(url));
                    if (townButton.getText() != null) {
                        additionalData.put("miasto", townButton.getText().toString());
                    }
                    SentryUtils.logSentryDefaultError(getActivity(), e, "Departamenty",
                            "B\u0142\u0105d pobierania departament\u00f3w", additionalData);
                }
                // The result is cached even when empty, and the empty case triggers a new fetch on
                // the next view creation.
                globals.departmentsAsStrings = departments;
            }else{
                departments = globals.departmentsAsStrings;
            }

            // A final copy for the listener lambdas, since departments is reassigned above.
            final SparseArray<ParcelableString> departmentsForListener = departments;
            for (int i = 0; i < departments.size(); i++) {
                CheckBox department = new CheckBox(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                params.bottomMargin = AppUtils.dpToPxInt(10.0F);
                params.rightMargin = AppUtils.dpToPxInt(20.0F);
                department.setLayoutParams(params);
                department.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                if (getActivity() != null) {
                    department.setButtonDrawable(getActivity().getDrawable(R.drawable.add_visit_checkbox));
                }
                // RTL direction swaps the sides of the check box and its label within the row.
                department.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                department.setText(departments.valueAt(i).string);
                department.setTextSize(18);
                department.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
                // Stored department states win when any exist; with none stored, every department
                // starts checked.
                if (globals.departmentIdsForVisit != null && globals.departmentIdsForVisit.size() > 0) {
                    departmentIds.put(departments.keyAt(i), globals.departmentIdsForVisit.get(
                            departments.keyAt(i)));
                }else{
                    departmentIds.put(departments.keyAt(i), true);
                }
                department.setChecked(departmentIds.get(departments.keyAt(i)));
                // Each listener captures its own index, so toggling a box updates only the
                // department id at that position.
                final int index = i;
                department.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> departmentIds.put(departmentsForListener.keyAt(index), isChecked));
                departmentsLayout.addView(department);
            }

            // Listing departments makes the doctor step available even if no department choice was
            // stored.
            setButtonActive(doctorButton);
        }

        townButton.setOnClickListener(new AddVisitTownClickListener(this));

        specialtyButton.setOnClickListener(new AddVisitSpecialtyClickListener(this));

        departmentsButton.setOnClickListener(new AddVisitDepartmentsClickListener(this));

        doctorButton.setOnClickListener(new AddVisitDoctorClickListener(this));

        // noResultsLayout is passed in because it is a local view, not a field.
        addVisitButton.setOnClickListener(new AddVisitSearchClickListener(this, noResultsLayout));
        // Only year, month and day change, so a time picked earlier stays; the zero-based month
        // from the picker matches Calendar.MONTH.
        DatePickerDialog.OnDateSetListener dateCallback = (datePicker, year, monthOfYear, dayOfMonth) -> {

            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setButtonActive(visitTimeField);
            setDateOnButton(visitDataField);
        };
        visitDataField.setOnClickListener(v -> new DatePickerDialog(getActivity(),
                dateCallback, startCalendar.get(Calendar.YEAR),
                startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH)).show());

        // The hour is set before the minute rounding, so a carry to the next hour is added on top
        // of the picked hour.
        TimePickerDialog.OnTimeSetListener timeCallback = (timePicker, hourOfDay, minute) -> {
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // round the chosen minute up to the next quarter of an hour
            int newMinute = minute;
            if (minute > 0 && minute < 15) {
                newMinute = 15;
            } else if (minute > 15 && minute < 30) {
                newMinute = 30;
            } else if (minute > 30 && minute < 45) {
                newMinute = 45;
            } else if (minute > 45) {
                newMinute = 60;
            }

            // Example: 10:52 rounds to 60, so the calendar moves to 11:00; 23:50 becomes 00:00 of
            // the next day, since add rolls the date as well. Minutes 0, 15, 30 and 45 are kept as
            // they are.
            if (newMinute == 60) {
                startCalendar.add(Calendar.HOUR, 1);
                startCalendar.set(Calendar.MINUTE, 0);
            } else {
                startCalendar.set(Calendar.MINUTE, newMinute);
            }
            setTimeOnButton(visitTimeField);
        };
        // The dialog opens at the current calendar time in 24-hour mode.
        visitTimeField.setOnClickListener(v -> new TimePickerDialog(
                getActivity(), timeCallback, startCalendar.get(Calendar.HOUR_OF_DAY),
                startCalendar.get(Calendar.MINUTE), true).show());
        return view;
    }

    /**
     * Repeats the globals and adapter setup from onCreate, so adapter again refers to the shared
     * instance and its edit flag is cleared after returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (globals == null) {
                globals = (Globals) getActivity().getApplication();
            }
            ((NavigateActivity) getActivity()).showNavigationAsArrow(!Utils.isTablet(getActivity()));
        }

        if (globals.visitAdapterForFreeTerms == null) {
            globals.visitAdapterForFreeTerms = new VisitAdapter((NavigateActivity) getActivity(),
                    globals, true, false);
        } else {
            globals.visitAdapterForFreeTerms.edit = false;
        }

        adapter = globals.visitAdapterForFreeTerms;
    }

    /**
     * Counterpart to disableButton: enables the button and turns its hint green.
     */
    public final void setButtonActive(Button button) {
        if (getActivity() != null) {
            button.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.button_green));
        }
        button.setEnabled(true);
    }

    /**
     * Writes the formatted date, e.g. "2024-03-05", to both the button and visit.date, then makes
     * the time field available.
     */
    public final void setDateOnButton(Button button) {
        final String date = String.format("%s", DATE_FORMAT.format(startCalendar.getTime()));
        visit.date = date;
        button.setText(date);

        // Marks the date as chosen; the time field is enabled, and its text turned green, only
        // when an activity is attached.
        button.setBackgroundResource(R.drawable.add_visit_text_selected);
        if (getActivity() != null) {
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
            visitTimeField.setEnabled(true);
            visitTimeField.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_green));
        }
    }

    public final void setFieldTextIfNeeded(Button currentButton, String key, Button nextButton) {

        if (globals.fieldsToAddVisit.containsKey(key)) {
            currentButton.setEnabled(true);
            String text = globals.fieldsToAddVisit.get(key);
            // stored values may have the form "id@@@@label"
            if (text != null && text.contains("@@@@")) {
                String[] split = text.split("@@@@");
                switch (key) {
                    case "department":
                        departmentIds.put(Integer.valueOf(split[0]), true);
                        break;
                    case "specialty":
                        specialtyId = Integer.valueOf(split[0]);
                        break;
                    case "doctor":
                        doctorId = Integer.valueOf(split[0]);
                }
                text = split[1];
            }
            currentButton.setText(text);
            currentButton.setBackgroundResource(R.drawable.add_visit_text_selected);

            if (getActivity() != null) {
                currentButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
            }
            setButtonActive(nextButton);
            // Restoring the doctor outside edit mode prefills date and time with now, rounded up
            // to a quarter hour, e.g. 14:07 gives 14:15 and 14:50 gives 15:00.
            if (nextButton == visitDataField && !edit) {
                startCalendar = Calendar.getInstance();
                int minute = startCalendar.get(Calendar.MINUTE);
                // round the current minute up to the next quarter of an hour
                int newMinute = minute;
                if (minute > 0 && minute < 15) {
                    newMinute = 15;
                } else if (minute > 15 && minute < 30) {
                    newMinute = 30;
                } else if (minute > 30 && minute < 45) {
                    newMinute = 45;
                } else if (minute > 45) {
                    newMinute = 60;
                }

                if (newMinute == 60) {
                    startCalendar.add(Calendar.HOUR, 1);
                    startCalendar.set(Calendar.MINUTE, 0);
                } else {
                    startCalendar.set(Calendar.MINUTE, newMinute);
                }

                // The time button is enabled before both texts are written, so the form is
                // complete without opening either picker.
                setButtonActive(visitTimeField);
                setDateOnButton(visitDataField);
                setTimeOnButton(visitTimeField);
            }
        }
    }

    /**
     * Writes HH:mm, e.g. 09:45, to visit.timeFrom; the date part of startCalendar is not written
     * here.
     */
    public final void setTimeOnButton(Button button) {
        final String time = String.format("%s", HOUR_FORMAT.format(startCalendar.getTime()));
        visit.timeFrom = time;
        button.setText(time);

        button.setBackgroundResource(R.drawable.add_visit_text_selected);
        if (getActivity() != null) {
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.visit_det));
        }
    }
}
