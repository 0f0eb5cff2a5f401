/*
 * Handles the "next" menu item of the second add-dosage step. It copies the custom drug's name
 * onto the new dosage, then reads the start and end dates from the two text fields and normalises
 * them with the start-of-day and end-of-day helpers. A range whose start falls after its end is
 * rejected with an alert. A valid range is stored on the new dosage with a creation time of now,
 * and the third step is opened with the same edit flag. The click is always reported as consumed.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import java.util.Calendar;

public final class AddDosage2NextMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final AddDosage2Fragment fragment;

    public AddDosage2NextMenuItemClickListener(AddDosage2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity != null) {
            // The name is copied before validation, so it stays on the new dosage even when the
            // date range is rejected.
            activity.getNewDosage().name = activity.newCustomDrug.name;
        }

        /* Date adding */
        final Calendar calendarTo = fragment.createCalendarFromEditTextField(fragment.datePickerDateTo);
        final Calendar calendarFrom = fragment.createCalendarFromEditTextField(fragment.datePickerDateFrom);
        DateTimeFormat.setTimeInStartDate(calendarFrom);
        DateTimeFormat.setTimeInEndDate(calendarTo);
        // Only a start strictly after the end is rejected, so the same day on both fields passes,
        // e.g. from the 5th to the 5th.
        final boolean valid = !calendarFrom.after(calendarTo);
        if (!valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.add_dosage_wrong_date_t);
            builder.setMessage(R.string.add_dosage_wrong_date_m);
            builder.setPositiveButton(R.string.ok_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }

            );
            builder.show();
        } else if (activity != null) {
            activity.getNewDosage().startDate = calendarFrom;
            activity.getNewDosage().endDate = calendarTo;
            activity.getNewDosage().creationDate = Calendar.getInstance();

            // The fragment must have been created with arguments; a missing "edit" key reads as
            // false.
            boolean edit = fragment.getArguments().getBoolean("edit");

            Bundle bundle = new Bundle();
            bundle.putBoolean("edit", edit);

            AddDosage3Fragment adf3 = new AddDosage3Fragment();
            adf3.setArguments(bundle);

            NavigationLevel navigationLevel = NavigationLevel.FOURTH_FULL_SCREEN;
            // The keyboard is hidden before navigating, and the menu is closed after the third
            // step has been pushed.
            activity.hideKeyboard();
            adf3.onAdvertFilter = activity;
            activity.navigateListener.navigate(adf3, navigationLevel, true);
            activity.closeMenu();
        }
        return true;
    }
}
