/*
 * Cancels one visit on the server after the user answers yes to the cancel question. onClick
 * builds the cancel URL from the base picked by the production flag and from the path template,
 * filling in the token and the visit's id. It then runs CancelVisit and blocks until the task
 * ends. Any exception from the wait, including a timeout after ten seconds, is logged and sent to
 * SentryUtils.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.visits.CancelVisit;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

final class CancelVisitClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final Visit visit;

    CancelVisitClickListener(VisitAdapter adapter, Visit visit) {

        this.adapter = adapter;
        this.visit = visit;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        Visit visit = this.visit;

        // Only the visit id travels in the URL, because CancelVisit receives no Visit. For a visit
        // id of 7, "7" replaces ##VISIT_ID_VALUE##.
        AsyncTask cancelVisitTask = new CancelVisit(adapter.activity, adapter.globals)
                .execute(String.format("%s%s",
                                Urls.chooseProperlyCore(adapter.globals.prod),
                        Urls.CANCEL_VISIT
                                .replace("##TOKEN##", adapter.globals.token)
                                .replace("##VISIT_ID_VALUE##", String.valueOf(visit.visitId))
                ));
        try {
            // Waits for the request to finish, at most 10 seconds
            cancelVisitTask.get(10000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("USER_DATA", adapter.activity.getString(
                    R.string.cancelingVisitFailed), e);
            HashMap<String, String> additionalTags = new HashMap<String, String>();
            SentryUtils.logSentryHttpError(adapter.activity, e, "Błąd wysyłania danych",
                    adapter.activity.getString(R.string.cancelingVisitFailed),
                    additionalTags);
        }
    }
}
