/*
 * Runs the free-term search of the add-visit form. It checks that a date and a time are filled in,
 * builds the CLOSEST_FREE_TERMS URL from the form's selections, and waits for
 * CheckClosestFreeTerms. It then either switches the screen to the results list or shows the
 * no-results layout. Results go both into the shared globals.visitAdapterForFreeTerms and into the
 * fragment's adapter, with edit turned off. AddVisitSearchAgainClickListener reverses the switch
 * to results.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.visits.CheckClosestFreeTerms;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AddVisitSearchClickListener implements View.OnClickListener {
    public final AddVisitFragment fragment;
    public final LinearLayout noResultsLayout;

    public AddVisitSearchClickListener(AddVisitFragment addVisitFragment, LinearLayout linearLayout) {
        this.fragment = addVisitFragment;
        this.noResultsLayout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        AddVisitFragment addVisitFragment = this.fragment;
        LinearLayout linearLayout = this.noResultsLayout;
        String url = "";
        // The text fields are checked too, because the calendar is created with the fragment,
        // before any date or time is chosen.
        if (addVisitFragment.startCalendar == null || addVisitFragment.visitDataField.getText().toString().isEmpty() || addVisitFragment.visitTimeField.getText().toString().isEmpty()) {
            // The toast ends the click before any calendar is touched or any URL is built.
            CharSequence string = addVisitFragment.getString(R.string.fillAllDatas);
            Context activity = addVisitFragment.getActivity();
            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
            return;
        }
        // endCalendar is created only when missing, as a separate Calendar holding the same
        // instant as startCalendar. The URL itself is built from the field texts, not from either
        // calendar.
        if (addVisitFragment.endCalendar == null) {
            addVisitFragment.endCalendar = Calendar.getInstance();
            addVisitFragment.endCalendar.setTimeInMillis(addVisitFragment.startCalendar.getTimeInMillis());
        }
        Utils.hideKeyboard(view, addVisitFragment.getActivity());
        try {
            String specialtyParam = "";
            // The chosen specialty is sent. With none (-1), the placeholder becomes empty and the
            // parameter is left out.
            if (addVisitFragment.specialtyId != -1) {
                specialtyParam = String.format("&specialty_id=%s", new Object[]{String.valueOf(addVisitFragment.specialtyId)});
            }
            // createDepartmentsString fills ##DEPARTMENT_ID##. doctorId goes in as a plain number,
            // so a doctorId of -1 is written as -1.
            String createDepartmentsString = addVisitFragment.createDepartmentsString();
            Globals globals = addVisitFragment.globals;
            url = String.format("%s%s", new Object[]{Urls.chooseProperlyCore(globals.prod), Urls.CLOSEST_FREE_TERMS.replace("##DEPARTMENT_ID##", createDepartmentsString).replace("##DATE##", addVisitFragment.visitDataField.getText().toString()).replace("##TIME_VALUE##", addVisitFragment.visitTimeField.getText().toString()).replace("##DOCTOR_ID##", String.valueOf(addVisitFragment.doctorId)).replace("##SPEC_ID_VALUE##", specialtyParam).replace("##TOKEN##", globals.token)});
            // An unset (-1) last query parameter is cut off
            if (url.endsWith("-1")) {
                // Only the last parameter is removed, from its final '&' onward: "...&a=5&b=-1"
                // becomes "...&a=5". The check applies to whichever placeholder ends the template,
                // and a -1 inside the URL stays.
                url = url.substring(0, url.lastIndexOf("&"));
            }
            // Waits up to 10 seconds. A timeout, an interruption or a task failure skips to the
            // catch and leaves the layouts as they were.
            ArrayList<Visit> freeTerms = (ArrayList) new CheckClosestFreeTerms(addVisitFragment.globals, addVisitFragment.getActivity()).execute(new String[]{url}).get(10000, TimeUnit.MILLISECONDS);
            // A null result and an empty list are handled alike, by falling through to the
            // no-results layout.
            if (freeTerms != null) {
                if (!freeTerms.isEmpty()) {
                    addVisitFragment.addVisitTitle.setText(R.string.freeTermsList);
                    linearLayout.setVisibility(View.GONE);
                    addVisitFragment.chooseDataLayout.setVisibility(View.GONE);
                    addVisitFragment.resultsLayout.setVisibility(View.VISIBLE);
                    addVisitFragment.globals.visitAdapterForFreeTerms.setData(freeTerms);
                    addVisitFragment.adapter.setData(freeTerms);
                    // edit is false here; FreeTermsSearchClickListener sets it to true and also
                    // sets oldVisitId.
                    addVisitFragment.adapter.edit = false;
                    // The form's button row is hidden while results show, and the search-again
                    // listener makes it visible again.
                    addVisitFragment.buttonLayoyut.setVisibility(View.GONE);
                    return;
                }
            }
            linearLayout.setVisibility(View.VISIBLE);
            addVisitFragment.addVisitTitle.setText(R.string.searchFreeTerm);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Exception exception = e;
            exception.printStackTrace();
            HashMap hashMap = new HashMap();
            // Keep the session token out of the error report
            String token = addVisitFragment.globals.token;
            // A null or empty token leaves the URL unmasked, because replace cannot take null and
            // an empty target matches everywhere.
            hashMap.put("url", token == null || token.isEmpty() ? url : url.replace(token, "***"));
            if (addVisitFragment.townButton.getText() != null) {
                hashMap.put("miasto", addVisitFragment.townButton.getText().toString());
            }
            SentryUtils.logSentryDefaultError(addVisitFragment.getActivity(), exception, "Wizyta", "Błąd dodawania wizyty", hashMap);
        }
    }
}
