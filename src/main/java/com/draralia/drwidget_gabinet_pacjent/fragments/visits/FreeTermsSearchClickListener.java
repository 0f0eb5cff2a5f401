/*
 * Searches for free terms based on the visit held by ClosestFreeTermsFragment. It checks that the
 * date and hour buttons show values, then builds a CLOSEST_FREE_TERMS URL from the visit's
 * department, doctor and specialty plus the chosen date and hour. It waits for
 * CheckClosestFreeTerms to return. Found terms fill both the shared adapter and the fragment's
 * adapter, with edit set to true and the visit's id as oldVisitId; otherwise the no-results layout
 * appears.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.visits;

import android.content.Context;
import android.view.View;
import android.widget.Button;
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

public final class FreeTermsSearchClickListener implements View.OnClickListener {
    public final ClosestFreeTermsFragment fragment;
    public final Button dateButton;
    public final Button hourButton;
    public final LinearLayout noResultsLayout;

    public FreeTermsSearchClickListener(ClosestFreeTermsFragment closestFreeTermsFragment, Button button, Button button2, LinearLayout linearLayout) {
        this.fragment = closestFreeTermsFragment;
        this.dateButton = button;
        this.hourButton = button2;
        this.noResultsLayout = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        ClosestFreeTermsFragment closestFreeTermsFragment = this.fragment;
        Button button = this.dateButton;
        Button button2 = this.hourButton;
        LinearLayout linearLayout = this.noResultsLayout;
        String url = "";
        // The button texts are checked as well as startCalendar, because the date and time click
        // listeners create startCalendar before anything is picked.
        if (closestFreeTermsFragment.startCalendar == null || button.getText().toString().isEmpty() || button2.getText().toString().isEmpty()) {
            CharSequence string = closestFreeTermsFragment.getString(R.string.fillAllDatas);
            Context activity = closestFreeTermsFragment.getActivity();
            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
            return;
        }
        // endCalendar is created only when missing, copying startCalendar's instant into a
        // separate Calendar. The URL uses the button texts, not the calendars.
        if (closestFreeTermsFragment.endCalendar == null) {
            closestFreeTermsFragment.endCalendar = Calendar.getInstance();
            closestFreeTermsFragment.endCalendar.setTimeInMillis(closestFreeTermsFragment.startCalendar.getTimeInMillis());
        }
        Utils.hideKeyboard(view, closestFreeTermsFragment.getActivity());
        try {
            String specialtyParam = "";
            // With no visitSpec, the specialty placeholder becomes empty, so no specialty_id
            // parameter is sent.
            if (closestFreeTermsFragment.visit.visitSpec != null) {
                specialtyParam = String.format("&specialty_id=%s", new Object[]{String.valueOf(closestFreeTermsFragment.visit.visitSpec.id)});
            }
            Globals globals = closestFreeTermsFragment.globals;
            // The department part is a single id formatted with the Utils.PL locale, so a
            // departmentId of 7 gives "departments_ids=7". Unlike the add-visit search, no
            // trailing -1 parameter is trimmed here.
            url = String.format("%s%s", new Object[]{Urls.chooseProperlyCore(globals.prod), Urls.CLOSEST_FREE_TERMS.replace("##DEPARTMENT_ID##", String.format(Utils.PL, "departments_ids=%d", new Object[]{Integer.valueOf(closestFreeTermsFragment.visit.departmentId)})).replace("##DATE##", button.getText().toString()).replace("##TIME_VALUE##", button2.getText().toString()).replace("##DOCTOR_ID##", String.valueOf(closestFreeTermsFragment.visit.doctorId)).replace("##SPEC_ID_VALUE##", specialtyParam).replace("##TOKEN##", globals.token)});
            // Waits up to 10 seconds. A timeout, an interruption or a task failure goes to the
            // catch and leaves the layouts as they were.
            ArrayList<Visit> freeTerms = (ArrayList) new CheckClosestFreeTerms(closestFreeTermsFragment.globals, closestFreeTermsFragment.getActivity()).execute(new String[]{url}).get(10000, TimeUnit.MILLISECONDS);
            if (freeTerms != null) {
                if (!freeTerms.isEmpty()) {
                    closestFreeTermsFragment.addVisitTitle.setText(R.string.freeTermsList);
                    linearLayout.setVisibility(View.GONE);
                    closestFreeTermsFragment.searchTermsLayout.setVisibility(View.GONE);
                    closestFreeTermsFragment.resultsLayout.setVisibility(View.VISIBLE);
                    closestFreeTermsFragment.globals.visitAdapterForFreeTerms.setData(freeTerms);
                    closestFreeTermsFragment.adapter.setData(freeTerms);
                    // The adapter receives the current visit's id as oldVisitId, and edit is set
                    // to true. The add-visit search leaves oldVisitId alone and sets edit to
                    // false.
                    closestFreeTermsFragment.adapter.oldVisitId = closestFreeTermsFragment.visit.visitId;
                    closestFreeTermsFragment.adapter.edit = true;
                    return;
                }
            }
            // Reached for a null or empty result list.
            linearLayout.setVisibility(View.VISIBLE);
            closestFreeTermsFragment.addVisitTitle.setText(R.string.searchFreeTerm);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Exception exception = e;
            exception.printStackTrace();
            HashMap hashMap = new HashMap();
            // Keep the session token out of the error report
            String token = closestFreeTermsFragment.globals.token;
            // A null or empty token leaves the URL unmasked, because replace cannot take null and
            // an empty target matches everywhere.
            hashMap.put("url", token == null || token.isEmpty() ? url : url.replace(token, "***"));
            SentryUtils.logSentryDefaultError(closestFreeTermsFragment.getActivity(), exception, "Wizyty", "Błąd wyszukiwania wolnych terminów wizyt", hashMap);
        }
    }
}
