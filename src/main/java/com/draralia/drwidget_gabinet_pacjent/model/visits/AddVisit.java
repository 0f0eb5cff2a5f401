/*
 * Sends a new visit to the server as a JSON POST, in doInBackground off the UI thread, authorized
 * with the bearer token from globals. The HTTP result is not returned but stored in responseType.
 * onPostExecute then reads it to choose between a success dialog with a visit-list refresh, a
 * conflict dialog, a not-available dialog and an error toast. Both logSentryError overloads put
 * responseType into the report, so each branch assigns it before logging. The Visit given to the
 * constructor supplies every field of the request body.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Asynchroniczne dodawanie wizyty.
 */
public class AddVisit extends AsyncTask<String, Void, Void> {

    /**
     * Its initial value is also the outcome when doInBackground returns early without URL
     * parameters, so onPostExecute then shows the unknown-error toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    public final Globals globals;
    /**
     * Held weakly, so get() can return null after the activity is gone; onPostExecute checks for
     * that before touching it.
     */
    public final WeakReference<NavigateActivity> weakActivity;
    public Visit visit;

    public AddVisit(NavigateActivity activity, Globals globals, Visit visit) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.visit = visit;
    }

    @Override
    public Void doInBackground(String... urlParams) {
        // The parameter check comes before the network check, so missing parameters are never
        // reported as NO_INTERNET_CONNECTION.
        if (ArrayUtils.isEmpty(urlParams))
            return null;

        // With no network no request is made; onPostExecute answers NO_INTERNET_CONNECTION with
        // the no_connection_add_visit toast.
        if (!Utils.isNetworkAvailable(weakActivity.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String FULL_URL = urlParams[0];
        Log.d("ADD_VISIT_URL", FULL_URL);

        try {
            URL url = new URL(FULL_URL);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpConnection.setRequestProperty("Accept", "application/json");
            // Uses the Bearer scheme: globals.token follows the word Bearer and one space.
            httpConnection.setRequestProperty("Authorization", String.format("Bearer %s", globals.token));
            httpConnection.setRequestMethod("POST");

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("timeFrom", visit.timeFrom);
            jsonParams.put("office", visit.officeId);
            jsonParams.put("doctor", visit.doctorId);
            // specialty is sent only when the visit has a specialty object; the other fields are
            // put every time.
            if (visit.visitSpec != null)
                jsonParams.put("specialty", visit.visitSpec.id);
            jsonParams.put("doctor_name", visit.doctorName);
            jsonParams.put("department", visit.departmentId);
            jsonParams.put("timeTo", visit.timeTo);
            jsonParams.put("date", visit.date);
            Log.d("ADD_VISIT_PARAMS", jsonParams.toString());

            // The body is written and flushed before getResponseCode, which sends the request and
            // waits for the status line.
            OutputStreamWriter wr = new OutputStreamWriter(httpConnection.getOutputStream());
            wr.write(jsonParams.toString());
            wr.flush();

            StringBuilder sb = new StringBuilder();

            int responseCode = httpConnection.getResponseCode();
            Log.d("ADD_VISIT_RESP", responseCode + ": " + httpConnection.getResponseMessage());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();

                String content = sb.toString();
                Log.d("ADD_VISIT", content);
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                // The reply is parsed only to check that it is JSON; nothing from it is kept. A
                // parse failure lands in the generic catch, which turns SUCCESS_TOKEN back into
                // UNKNOWN_ERROR_TOKEN.
                JSONObject jsonObject = new JSONObject(content);
                Log.d("ADD_VISIT_JSON_RESP", jsonObject.toString());
                return null;
            }
            else {
                // A 400 becomes SPECIAL_ERROR_2, the same-day conflict, and is not logged in this
                // branch; it is logged below only if the server sent an error body.
                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    responseType = ApiTokenValues.SPECIAL_ERROR_2;
                }
                else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(FULL_URL, httpConnection, sb);
                }
                else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                    logSentryError(FULL_URL, httpConnection, sb);
                }
                else {
                    // Example: 404 matches none of these and becomes UNKNOWN_ERROR_TOKEN, while
                    // 408, 500, 502, 503 and 504 become SERVER_ERROR_TOKEN. Unlike the permission
                    // request, 400 and 403 never reach this point.
                    boolean gatewayError = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    boolean requestTimeout = responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    boolean internalError = responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
                    boolean serviceUnavailable = responseCode == HttpURLConnection.HTTP_UNAVAILABLE;

                    if (gatewayError || requestTimeout || internalError || serviceUnavailable)
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    else
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                    logSentryError(FULL_URL, httpConnection, sb);
                }

                // The error body is read only after the branches above, so their logSentryError
                // calls carried an empty sb. When a body exists, a second report goes out with it
                // under info, so a 401, a 403 or another code can be reported twice.
                if (httpConnection.getErrorStream() != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();

                    Log.d("ADD_VISIT", sb.toString());
                    logSentryError(FULL_URL, httpConnection, sb);
                }
            }

            httpConnection.disconnect();
            Log.d("ADD_VISIT_RESP", httpConnection.getResponseMessage());
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(FULL_URL, e);
        }
        catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(FULL_URL, e);
        }
        catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(FULL_URL, e);
        }
        return null;
    }

    /**
     * Adds the accumulated response text, under info, to the status code and message; the
     * connection getters can throw, hence the throws clause.
     */
    public final void logSentryError(String FULL_URL, HttpURLConnection httpConnection, StringBuilder sb) throws IOException {
        HashMap<String, String> dataMap = new HashMap<>();
        if (FULL_URL != null) dataMap.put("url", Urls.hideToken(FULL_URL));
        dataMap.put("Kod błędu", String.valueOf(httpConnection.getResponseCode()));
        dataMap.put("Treść błędu", httpConnection.getResponseMessage());
        dataMap.put("info", sb.toString());
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyta", "Błąd dodawania wizyty", dataMap);
    }

    /**
     * Used for thrown exceptions, where only the URL and response type are known.
     */
    public final void logSentryError(String FULL_URL, Exception e) {
        HashMap<String, String> dataMap = new HashMap<>();
        if (FULL_URL != null) dataMap.put("url", Urls.hideToken(FULL_URL));
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), e, "Wizyta", "Błąd dodawania wizyty", dataMap);
    }

    @Override
    public void onPostExecute(Void result) {
        // On success, visits are refreshed and the confirmation dialog is shown only if the
        // network is still available. Otherwise only a toast is shown. With the activity gone
        // (left or rotated) there is nothing to show, and the list reload needs it too.
        if (weakActivity.get() == null)
            return;
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) { // zwrócone 200
            if (Utils.isNetworkAvailable(weakActivity.get())) {
                globals.updateVisitsHandler.updateVisits(weakActivity.get(), true);

                String msg = weakActivity.get().getString(R.string.visitAddedText);
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                        weakActivity.get(), weakActivity.get().getString(R.string.addVisit), R.id.visitConflictTitle,
                        msg, R.id.visitConflict, weakActivity.get().getString(R.string.ok), R.id.okYesButton,
                        true, true, R.layout.ok_info, false);
            }
            else
                Toast.makeText(weakActivity.get(), R.string.no_connection, Toast.LENGTH_LONG).show();

            // Navigation returns to the first level after any success, whether or not the network
            // was still up for the refresh.
            weakActivity.get().backToLevel(NavigationLevel.FIRST);
        }
        else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakActivity.get(), R.string.no_connection_add_visit, Toast.LENGTH_LONG).show();
        }
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakActivity.get(), R.string.connection_refused_add_visit, Toast.LENGTH_LONG).show();
        }
        else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                    weakActivity.get(), weakActivity.get().getString(R.string.addVisit), R.id.visitConflictTitle,
                    weakActivity.get().getString(R.string.termNotFree), R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        }
        else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            // SPECIAL_ERROR_2 is the token set for HTTP 400 and shows the same-day term message.
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                    weakActivity.get(), weakActivity.get().getString(R.string.addVisit), R.id.visitConflictTitle,
                    weakActivity.get().getString(R.string.termTheSameDay), R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        }
        else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            // Reached for HTTP 403, which doInBackground maps to FORBIDDEN_TOKEN.
            CommonUtils.funcionalityNotAvailableDialog(weakActivity.get());
        }
        else {
            // Also covers UNAUTHORIZED_TOKEN and UNKNOWN_ERROR_TOKEN, including a run that
            // returned early for missing URL parameters.
            Toast.makeText(weakActivity.get(), R.string.unknown_error_add_visit, Toast.LENGTH_LONG).show();
        }
    }
}
