/*
 * Sends a request to add the captured visit for the logged-in patient once the user confirms.
 * onClick fills the patient id and token into the add-visit path and appends it to the base URL
 * chosen by the production flag. It then starts the AddVisit task and waits for it. A failure, or
 * a wait longer than ten seconds, is logged and reported through SentryUtils rather than thrown.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.visits.AddVisit;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

final class AddVisitClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final Visit visit;

    AddVisitClickListener(VisitAdapter adapter, Visit visit) {

        this.adapter = adapter;
        this.visit = visit;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        Visit visit = this.visit;

        int patientId = adapter.globals.loggedUser.id;
        // For patient 42, "42" replaces ##PATIENT_ID##. The final URL is the base followed
        // directly by that path, with no separator added between them.
        AsyncTask addVisitTask = new AddVisit(adapter.activity, adapter.globals, visit)
                .execute(String.format("%s%s", Urls.chooseProperlyCore(adapter.globals.prod), Urls.ADD_VISIT.replace("##PATIENT_ID##",
                        String.valueOf(patientId)).replace("##TOKEN##", adapter.globals.token)));
        try {
            // Waits for the request to finish, at most 10 seconds
            addVisitTask.get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("USER_DATA", adapter.activity.getString(
                    R.string.addDataFailed), e);
            HashMap<String, String> additionalTags = new HashMap<String, String>();
            SentryUtils.logSentryHttpError(adapter.activity, e, "Błąd wysyłania danych",
                    adapter.activity.getString(R.string.addDataFailed),
                    additionalTags);
        }
    }
}
