/*
 * Sends a visit's new time, office, doctor, department and specialty to the API as a JSON PATCH on
 * a background thread, then reports the outcome on the UI thread. doInBackground returns no
 * result. It records the outcome in the shared responseType field, and in error when an error
 * reply carries a "detail" key. onPostExecute reads those fields to choose a toast, a dialog or a
 * return to the first navigation level. Failures are also sent to Sentry through the two
 * logSentryError overloads, which attach the URL after Urls.hideToken plus the visit's times, date
 * and office. The endpoint URL must be the first execute argument; without it nothing is sent and
 * the unknown-error toast appears.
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
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class EditVisit extends AsyncTask<String, Void, Object> {
    //Deklarowanie publicznych pól
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Set only from the "detail" key of an error reply body. onPostExecute reads it only in the
     * unauthorized branch, where an empty value falls back to a string resource.
     */
    public String error = "";
    /**
     * The activity is held weakly so it can be collected while the request runs, so get() may
     * return null once it is gone.
     */
    public final WeakReference<NavigateActivity> weakActivity;
    /**
     * Supplies updateVisitsHandler, which onPostExecute uses to reload the visit list after a
     * successful change.
     */
    public final Globals globals;
    public Visit visit;
    /**
     * Sent as the body's "id" field; it is taken from this field, not from the Visit object.
     */
    public int visitId;

    //Konstruktor
    public EditVisit(NavigateActivity weakActivity, Globals globals, int visitId, Visit visit) {
        this.weakActivity = new WeakReference<>(weakActivity);
        this.globals = globals;
        this.visitId = visitId;
        this.visit = visit;
    }

    @Override
    public Object doInBackground(String... urls){
        // A null or empty argument array skips everything, so responseType stays
        // UNKNOWN_ERROR_TOKEN and the unknown-error toast is shown.
        if (!ArrayUtils.isEmpty(urls)) {
            // Checked before any connection is opened; when offline no request is made and nothing
            // is logged to Sentry.
            if (!Utils.isNetworkAvailable(weakActivity.get())) {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
            else{
                // Only the first argument is used; any further URLs are ignored.
                String url = urls[0];
                Log.d("EDIT_VISIT_URL", url);

                try {
                    URL object = new URL(url);

                    HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                    connection.setRequestMethod("PATCH");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("charset", "utf-8");
                    // All headers and the method must be set before connect, because
                    // HttpURLConnection rejects request property changes once the connection is
                    // open.
                    connection.connect();

                    JSONObject params = new JSONObject();

                    params.put("timeFrom", visit.timeFrom);
                    params.put("office", visit.officeId);
                    params.put("doctor", visit.doctorId);
                    params.put("doctor_name", visit.doctorName);
                    params.put("department", visit.departmentId);

                    if(visit.visitSpec != null){
                        JSONObject spec = new JSONObject();
                        spec.put("id", visit.visitSpec.id);
                        spec.put("name", visit.visitSpec.name);
                        spec.put("facility", visit.visitSpec.facilityId);
                        params.put("specialty", spec);
                    }
                    else{
                        // JSONObject.NULL keeps the key with a JSON null; passing a plain Java
                        // null to put would remove the key from the body instead.
                        params.put("specialty", JSONObject.NULL);
                    }

                    params.put("timeTo", visit.timeTo);
                    params.put("date", visit.date);
                    params.put("id", visitId);

                    Log.d("EDIT_VISIT_PARAMS", params.toString());

                    //Wysłanie żądania do API
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.writeBytes(params.toString());
                    wr.flush();
                    // Closing the stream completes the request body; the response code is read
                    // only after this.
                    wr.close();

                    StringBuilder sb = new StringBuilder();
                    int HttpResult = connection.getResponseCode();
                    if(HttpResult == HttpURLConnection.HTTP_OK){
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }

                        br.close();

                        String jsonString = sb.toString();
                        Log.d("EDIT_VISIT", jsonString);

                        // Success is recorded before the body is parsed. A body that is not a JSON
                        // object throws, and the catch-all below then overwrites this with
                        // UNKNOWN_ERROR_TOKEN. The parsed object is only logged and nothing from
                        // it is kept.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        JSONObject json = new JSONObject(jsonString);
                        Log.d("EDIT_VISIT_JSON_RESP", json.toString());
                        return null;
                    }
                    else{
                        // Marks statuses that are reported to Sentry immediately. A 400 is not
                        // flagged, so it is logged only if an error body follows.
                        boolean isException = false;

                        if(HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
                            // A 400 maps to SPECIAL_ERROR_2, which onPostExecute shows as the
                            // termTheSameDay dialog.
                            responseType = ApiTokenValues.SPECIAL_ERROR_2;
                        }
                        else if(HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            isException = true;
                        }
                        else if(HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                            responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                            isException = true;
                        }
                        else if(HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR || HttpResult==HttpURLConnection.HTTP_UNAVAILABLE) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            isException = true;
                        }
                        else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            isException = true;
                        }

                        if(isException){
                            // The error body has not been read yet, so sb is still empty and the
                            // report's "info" entry is blank.
                            logSentryError(url, connection, sb);
                        }

                        // The error body must be a JSON object. Otherwise the JSON exception
                        // reaches the catch-all, and a 401 with a non-JSON body, for example, ends
                        // as UNKNOWN_ERROR_TOKEN instead of UNAUTHORIZED_TOKEN.
                        if (connection.getErrorStream() != null) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                            String line;
                            while ((line = br.readLine()) != null) {
                                sb.append(line).append("\n");
                            }

                            br.close();

                            String jsonString = sb.toString();
                            JSONObject jsonObject = new JSONObject(jsonString);

                            if(jsonObject.has("detail"))
                                error = jsonObject.getString("detail");

                            Log.d("EDIT_VISIT", jsonString);

                            // Sends a second report that now includes the server's error text in
                            // "info".
                            logSentryError(url, connection, sb);
                        }
                    }

                    connection.disconnect();

                    // The message is used only for the debug log.
                    String msg = connection.getResponseMessage();
                    Log.d("EDIT_VISIT_RESP", msg);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(url, e);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, e);
                }
                catch(Exception e){
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, e);
                }
            }
        }

        // The method always returns null; the outcome reaches onPostExecute only through
        // responseType and error.
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        // Runs on the UI thread after doInBackground. On success the screen always returns to
        // NavigationLevel.FIRST, but the visit list is refreshed and the confirmation dialog is
        // shown only if the network is still available. With the activity gone (left or rotated)
        // there is nothing to show, and the list reload needs it too.
        if (weakActivity.get() == null)
            return;
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {

            // The network is checked again because the list reload needs it. When offline, only a
            // toast is shown, but the back navigation below still runs.
            if(Utils.isNetworkAvailable(weakActivity.get())){

                globals.updateVisitsHandler.updateVisits(weakActivity.get(), true);

                String message = weakActivity.get().getString(R.string.visitChanged);

                FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.termChanged), R.id.visitConflictTitle, message, R.id.visitConflict, weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
            }
            else{
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
            }

            // This runs after the dialog call in the online case, and in the offline case too.
            weakActivity.get().backToLevel(NavigationLevel.FIRST);
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection_edit_visit), Toast.LENGTH_LONG).show();
        }
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.connection_refused_edit_visit), Toast.LENGTH_LONG).show();
        }
        else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.termChanged), R.id.visitConflictTitle, weakActivity.get().getString(R.string.termNotFree), R.id.visitConflict, weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        }
        else if (responseType == ApiTokenValues.SPECIAL_ERROR_2) {
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.termChanged), R.id.visitConflictTitle, weakActivity.get().getString(R.string.termTheSameDay), R.id.visitConflict, weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        }
        else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            // The server's "detail" text is preferred over the default message. For example, a 401
            // whose body is {"detail":"X"} shows the toast "X".
            String message = error != null && !error.isEmpty() ? error : weakActivity.get().getString(R.string.unautorisedEditVisit);
            Toast.makeText(weakActivity.get(), message, Toast.LENGTH_LONG).show();
        }
        else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            // A 403 opens a dialog instead of a toast.
            CommonUtils.funcionalityNotAvailableDialog(weakActivity.get());
        }
        else {
            // This branch also covers a task started without a URL, since responseType keeps its
            // initial UNKNOWN_ERROR_TOKEN.
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.unknown_error_edit_visit), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This overload is for HTTP replies. It reads responseType when called, so each call comes
     * after the status has been mapped. It can throw IOException from the response calls; inside
     * doInBackground that is caught and sets SERVER_ERROR_TOKEN.
     */
    public final void logSentryError(String url, HttpURLConnection connection, StringBuilder msg) throws IOException {
        HashMap<String, String> extra = new HashMap<>();
        if(url != null) extra.put("url", Urls.hideToken(url));
        extra.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        extra.put("Treść błędu", connection.getResponseMessage());
        extra.put("info", msg.toString());
        extra.put("typ odpowiedzi", responseType.name());

        // The office id is always added. Nullable string fields are added only when set.
        if(visit != null){
            if(visit.timeFrom != null) extra.put("początek wizyty", visit.timeFrom);
            extra.put("id gabinetu", String.valueOf(visit.officeId));
            if(visit.timeTo != null) extra.put("koniec wizyty", visit.timeTo);
            if(visit.date != null) extra.put("data wizyty", visit.date);
        }

        // The response type's name is the report message, under the "Wizyta" category.
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyta", "Błąd edycji wizyty", extra);
    }

    /**
     * This overload is for thrown exceptions, where there may be no HTTP status or body to attach.
     */
    public final void logSentryError(String url, Exception ex) {
        HashMap<String, String> extra = new HashMap<>();
        if(url != null) extra.put("url", Urls.hideToken(url));
        extra.put("typ odpowiedzi", responseType.name());

        if(visit != null){
            if(visit.timeFrom != null) extra.put("początek wizyty", visit.timeFrom);
            extra.put("id gabinetu", String.valueOf(visit.officeId));
            if(visit.timeTo != null) extra.put("koniec wizyty", visit.timeTo);
            if(visit.date != null) extra.put("data wizyty", visit.date);
        }

        SentryUtils.logSentryHttpError(weakActivity.get(), ex,"Wizyta", "Błąd edycji wizyty", extra);
    }
}
