/*
 * Submits a change of term when the user confirms moving an existing visit to the tapped free
 * term. onClick puts the token into the edit path, appends that path to the base URL chosen by the
 * production flag, and runs EditVisit with the adapter's oldVisitId and the new visit. It waits up
 * to ten seconds, and errors or timeouts from the wait are logged and reported to SentryUtils.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.visits.EditVisit;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

final class EditVisitClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final Visit visit;

    EditVisitClickListener(VisitAdapter adapter, Visit visit) {

        this.adapter = adapter;
        this.visit = visit;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        Visit visit = this.visit;

        // The old visit id comes from the adapter, not from this listener, so it must already be
        // set on the adapter when the click happens.
        AsyncTask editVisitTask = new EditVisit(adapter.activity, adapter.globals, adapter.oldVisitId, visit)
                .execute(String.format("%s%s", Urls.chooseProperlyCore(adapter.globals.prod), Urls.EDIT_VISIT
                        .replace("##TOKEN##", adapter.globals.token))
                );
        try {
            // Waits for the request to finish, at most 10 seconds
            editVisitTask.get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("USER_DATA", adapter.activity.getString(
                    R.string.editDataFailed), e);
            HashMap<String, String> additionalTags = new HashMap<String, String>();
            SentryUtils.logSentryHttpError(adapter.activity, e, "Błąd wysyłania danych",
                    adapter.activity.getString(R.string.editDataFailed),
                    additionalTags);
        }
    }
}
