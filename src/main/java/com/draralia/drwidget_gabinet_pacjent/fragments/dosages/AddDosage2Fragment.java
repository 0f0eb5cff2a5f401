/*
 * Second step of adding or editing a dosage: shows the chosen drug's name, an optional description
 * button, start and end date fields and the treatment length in days. newInstance packs the drug,
 * its name and the edit flag into the arguments. onCreateView reads them; in edit mode it prefers
 * the dosage held in MainActivity.editDosage, and in add mode it stores the drug on the activity's
 * new dosage. Dates start as today and today plus six days, are replaced by any dates saved on the
 * edited or new dosage, and then change through two DatePickerDialogs that keep the day count
 * current. The next menu item hands this fragment to AddDosage2NextMenuItemClickListener.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DescriptionClickListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AddDosage2Fragment extends BaseFragment {

    /**
     * When an end date is picked, createCalendarFromEditTextField parses the start date back from
     * this field's text, so the displayed text doubles as the start date used for that check.
     */
    public TextView datePickerDateFrom;
    public TextView datePickerDateTo;
    /**
     * Shows the inclusive treatment length written by calculateDaysText.
     */
    public TextView days;

    /**
     * Puts the drug, its name and the edit flag into the arguments that onCreateView reads. drug
     * must be non-null, since its name is read here.
     */
    public static AddDosage2Fragment newInstance(CustomDrug drug, boolean edit) {
        Bundle args = new Bundle();
        args.putString("name", drug.name);
        args.putBoolean("edit", edit);
        args.putSerializable("drug", drug);

        AddDosage2Fragment fragment = new AddDosage2Fragment();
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
        MenuItem item = menu.findItem(R.id.nextScreen);
        item.setVisible(true);
        // Next is the only visible entry in this step, and its listener receives this fragment.
        item.setOnMenuItemClickListener(new AddDosage2NextMenuItemClickListener(this));
        MenuItem itemEmpty = menu.findItem(R.id.empty_item);
        itemEmpty.setVisible(false);
        MenuItem remove = menu.findItem(R.id.remove_dosage);
        remove.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity activity = (MainActivity) getActivity();

        String dosageName = "";

        final View view = inflater.inflate(R.layout.fragment_add_dosage_2, container, false);

        TextView mDrugName = view.findViewById(R.id.add_dosage_drug_name);
        datePickerDateFrom = view.findViewById(R.id.dateFrom);
        datePickerDateTo = view.findViewById(R.id.dateTo);
        days = view.findViewById(R.id.durationOfTratementDay);
        Button doseDescrButton = view.findViewById(R.id.doseDescrButton);

        Bundle mArguments = getArguments();

        // Edit mode takes the drug from MainActivity.editDosage when one is set, and otherwise
        // from the arguments.
        if (mArguments != null && mArguments.getBoolean("edit") && getActivity() != null) {
            CustomDrug drug;
            if (((MainActivity) getActivity()).editDosage != null) {
                drug = ((MainActivity) getActivity()).editDosage.drug;
                dosageName = drug.name;
            } else {
                dosageName = mArguments.getString("name");
                drug = (CustomDrug) mArguments.getSerializable("drug");
            }

            // The description button appears only when the drug has a non-empty comment or
            // description. Otherwise it is removed from the layout.
            if (drug != null && !((drug.comment == null || drug.comment.isEmpty()) && (drug.desc == null || drug.desc.isEmpty()))) {
                doseDescrButton.setOnClickListener(new DescriptionClickListener(drug, (NavigateActivity) getActivity(), false));
            } else {
                doseDescrButton.setVisibility(View.GONE);
            }
        } else if (mArguments != null && getActivity() != null) {
            dosageName = mArguments.getString("name");
            CustomDrug drug = (CustomDrug) mArguments.getSerializable("drug");

            if (activity != null) {
                activity.getNewDosage().drug = drug;
            }

            // This is the edit-mode test with the null check moved inside. Because && binds
            // tighter than ||, it is true only for a non-null drug with a comment or a
            // description.
            if (!(drug == null || (drug.comment == null || drug.comment.isEmpty()) && (drug.desc == null || drug.desc.isEmpty()))) {
                doseDescrButton.setOnClickListener(new DescriptionClickListener(drug, (NavigateActivity) getActivity(), true));
            } else {
                doseDescrButton.setVisibility(View.GONE);
            }
        } else {
            // With no arguments or no activity there is no drug, so no description can be shown.
            doseDescrButton.setVisibility(View.GONE);
        }

        mDrugName.setText(dosageName);

        Calendar currentDate = Calendar.getInstance();
        // one-element holders so the date listeners can replace the chosen dates
        Calendar[] dateFrom = {Calendar.getInstance()};
        Calendar[] dateTo = {Calendar.getInstance()};
        // The default range runs from today through six days later, which calculateDaysText
        // reports as 7 days.
        dateTo[0].add(Calendar.DAY_OF_YEAR, 6);

        calculateDaysText(dateFrom[0], dateTo[0]);

        // latest date selectable in the pickers: three years from today
        Calendar acceptedToRange = Calendar.getInstance();
        acceptedToRange.set(Calendar.YEAR, currentDate.get(Calendar.YEAR) + 3);

        boolean edit = mArguments.getBoolean("edit");

        // Edit mode writes both fields and falls back to the defaults for a missing start or end
        // date.
        if (edit && activity != null && activity.editDosage != null) {
            if (activity.editDosage.startDate != null) {
                dateFrom[0] = activity.editDosage.startDate;
            }
            datePickerDateFrom.setText(DateTimeFormat.getDateToStringDottedInverted(dateFrom[0]));
            if (activity.editDosage.endDate != null) {
                dateTo[0] = activity.editDosage.endDate;
            }
            datePickerDateTo.setText(DateTimeFormat.getDateToStringDottedInverted(dateTo[0]));

            calculateDaysText(dateFrom[0], dateTo[0]);

        } else if (activity != null) {
            // Add mode restores any start or end date already saved on the new dosage, provided
            // its drug carries the name passed in the arguments. Fields with no saved date stay
            // empty at this point.
            if (activity.getNewDosage() != null && activity.getNewDosage().drug != null && activity.getNewDosage().drug.name.equals(mArguments.getString("name"))) {

                if (activity.getNewDosage().startDate != null) {
                    dateFrom[0] = activity.getNewDosage().startDate;
                    datePickerDateFrom.setText(DateTimeFormat.getDateToStringDottedInverted(dateFrom[0]));
                }
                if (activity.getNewDosage().endDate != null) {
                    dateTo[0] = activity.getNewDosage().endDate;
                    datePickerDateTo.setText(DateTimeFormat.getDateToStringDottedInverted(dateTo[0]));
                }

                calculateDaysText(dateFrom[0], dateTo[0]);
            }
        }

        // Fills any field that is still empty: the start with today, the end with the six-day
        // default.
        if (datePickerDateFrom.getText().toString().isEmpty()) {
            datePickerDateFrom.setText(DateTimeFormat.sdf_date_dot_inv.format(currentDate.getTime()));
        }

        if (datePickerDateTo.getText().toString().isEmpty()) {
            datePickerDateTo.setText(DateTimeFormat.getDateToStringDottedInverted(dateTo[0]));
        }

        // currentDate doubles as the start picker's remembered date. It seeds the dialog and is
        // moved to each picked start date.
        datePickerDateFrom.setOnClickListener(v -> {
            DatePickerDialog datePickerDialogFrom = new DatePickerDialog(
                    getContext(),
                    (picker, year, month, dayOfMonth) -> {
                        // The picked start date replaces dateFrom[0]. The end date is left as it
                        // is.
                        dateFrom[0] = createCalendarFromDatePicker(picker);
                        datePickerDateFrom.setText(DateTimeFormat.getDateToStringDottedInverted(dateFrom[0]));

                        currentDate.set(year, month, dayOfMonth);

                        calculateDaysText(dateFrom[0], dateTo[0]);
                    },
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH)
            );
            // Both pickers stop at acceptedToRange. The start picker has no lower bound.
            datePickerDialogFrom.getDatePicker().setMaxDate(acceptedToRange.getTimeInMillis());
            // open the picker on the currently chosen start date
            if ((!edit && dateFrom[0] != null) || (edit && activity != null && activity.editDosage != null && dateFrom[0] != null)) {
                currentDate.set(dateFrom[0].get(Calendar.YEAR), dateFrom[0].get(Calendar.MONTH), dateFrom[0].get(Calendar.DAY_OF_MONTH));
            }
            datePickerDialogFrom.getDatePicker().updateDate(
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialogFrom.show();
        });

        datePickerDateTo.setOnClickListener(v -> {
            DatePickerDialog datePickerDialogTo = new DatePickerDialog(
                    getContext(),
                    (picker, year, month, dayOfMonth) -> {
                        // The picked date is shown at once, then checked against the start date
                        // parsed back from its field.
                        datePickerDateTo.setText(DateTimeFormat.getDateToStringDottedInverted(createCalendarFromDatePicker(picker)));

                        boolean valid = true;

                        Calendar calculatedFrom = createCalendarFromEditTextField(datePickerDateFrom);
                        Calendar calculatedTo = createCalendarFromDatePicker(picker);

                        // Picking an end before the start, for example the 3rd when the start is
                        // the 5th, resets the end field to the start date. The previous dateTo[0]
                        // and day count are kept.
                        if (calculatedTo.before(calculatedFrom)) {
                            datePickerDateTo.setText(DateTimeFormat.getDateToStringDottedInverted(calculatedFrom));
                            valid = false;
                        }

                        if (valid) {
                            dateTo[0] = calculatedTo;
                            calculateDaysText(createCalendarFromEditTextField(datePickerDateFrom), createCalendarFromDatePicker(picker));
                        }
                    },
                    dateTo[0].get(Calendar.YEAR),
                    dateTo[0].get(Calendar.MONTH),
                    dateTo[0].get(Calendar.DAY_OF_MONTH)
            );

            datePickerDialogTo.getDatePicker().setMaxDate(acceptedToRange.getTimeInMillis());
            // The end picker cannot go below the current start date. It is set again on each
            // opening, so it follows changes to the start.
            datePickerDialogTo.getDatePicker().setMinDate(dateFrom[0].getTimeInMillis());
            datePickerDialogTo.getDatePicker().updateDate(dateTo[0].get(Calendar.YEAR), dateTo[0].get(Calendar.MONTH), dateTo[0].get(Calendar.DAY_OF_MONTH));

            datePickerDialogTo.show();
        });

        return view;
    }

    /**
     * Inclusive day count: days between the dates plus one. From the 1st to the 7th gives 6 + 1 =
     * "7 days", and the same day gives "1 day". Only the dates count: both are taken at midnight,
     * whatever their clock times, and rounding absorbs a 23- or 25-hour daylight-saving day.
     */
    public final void calculateDaysText(Calendar startDate, Calendar endDate) {
        final long diff = DateTimeFormat.getStringToDate(DateTimeFormat.getDateToString(endDate)).getTimeInMillis()
                - DateTimeFormat.getStringToDate(DateTimeFormat.getDateToString(startDate)).getTimeInMillis();

        final long durationOfTreatment = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1)) + 1;

        days.setText(String.format(
                "%s %s",
                durationOfTreatment,
                getString(durationOfTreatment == 1L ? R.string.day : R.string.days)
        ));
    }

    /**
     * Builds a Calendar on the picker's date. getInstance keeps the current clock time, so two
     * values for the same day can differ in time of day.
     */
    public final Calendar createCalendarFromDatePicker(DatePicker datePicker) {
        final Calendar createdDate = Calendar.getInstance();

        createdDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        return createdDate;
    }

    /**
     * Parses the field with sdf_date_dot_inv. On a ParseException the error is logged and the
     * result falls back to the current moment, because parsedDate then keeps its getInstance
     * value.
     */
    public final Calendar createCalendarFromEditTextField(TextView editText) {
        final Calendar createdDate = Calendar.getInstance();

        final String editTextDateValue = editText.getText().toString();

        final Calendar parsedDate = Calendar.getInstance();
        try {
            parsedDate.setTime(DateTimeFormat.sdf_date_dot_inv.parse(editTextDateValue));
        } catch (ParseException e) {
            Log.e("DateTimeFormat", "error while parsing date", e);
        }
        createdDate.setTime(parsedDate.getTime());

        return createdDate;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the navigation control as an arrow while this step is visible.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.showNavigationAsArrow(true);
        }
    }

}
