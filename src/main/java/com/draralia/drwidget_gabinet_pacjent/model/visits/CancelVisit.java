/*
 * Cancels one visit by sending a PATCH request with a small JSON state change to the URL passed as
 * the first task argument, then reports the outcome on the UI thread. doInBackground turns the
 * network check, the HTTP status or any exception into one ApiTokenValues value stored in
 * responseType. Because the task's result is always null, responseType is the only state
 * onPostExecute reads. Failures also go to Sentry through the two logSentryError overloads, which
 * read responseType, so each path sets it before logging.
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

public class CancelVisit extends AsyncTask<String, Void, Void> {

    /**
     * Held weakly so a running task does not keep a closed activity alive; code that runs after
     * the background work must allow get() to return null.
     */
    public final WeakReference<NavigateActivity> weakActivity;
    /**
     * Supplies updateVisitsHandler, which reloads the visit list after a successful cancel.
     */
    public final Globals globals;

    /**
     * Starts as the unknown error, so an empty argument array, which skips all work, still ends in
     * the unknown-error toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;


    public CancelVisit(NavigateActivity activity, final Globals globals) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
    }


    /**
     * Only strings[0] is used and extra arguments are ignored; every path returns null and leaves
     * its outcome in responseType.
     */
    @Override
    public Void doInBackground(String... strings) {
        if (!ArrayUtils.isEmpty(strings)) {
            // This check runs before any connection is opened, so an offline device goes straight
            // to NO_INTERNET_CONNECTION without a Sentry report.
            if (!Utils.isNetworkAvailable(weakActivity.get())) {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            } else {
                String url = strings[0];
                Log.d("CANCEL_VISIT_URL", url);
                try {
                    HttpURLConnection conn = (HttpURLConnection) (new URL(url)
                            .openConnection());
                    // The method and headers are set before connect(), as HttpURLConnection
                    // requires; changing them afterwards throws IllegalStateException.
                    conn.setRequestMethod("PATCH");
                    conn.setRequestProperty("Content-Type", "application/json");

                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("charset", "utf-8");

                    conn.connect();
                    JSONObject params = new JSONObject();

                    // The body's only field is state; the same toString() text is logged and then
                    // written.
                    params.put("state", "Anulowana");
                    Log.d("CANCEL_VISIT_PARAMS", params.toString());
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(params.toString());
                    wr.flush();
                    // The stream is flushed and closed before getResponseCode() below, so the
                    // whole body is sent before the reply is read.
                    wr.close();

                    StringBuilder text = new StringBuilder();

                    // The status picks the token: 200 is success, 401 unauthorized and 403
                    // forbidden, the six listed codes count as server errors, and anything else is
                    // unknown. For example, a 503 reply sets SERVER_ERROR_TOKEN, is logged to
                    // Sentry and shows the connection-refused toast, while a 204 or 404 reply ends
                    // as UNKNOWN_ERROR_TOKEN.
                    int HttpResult = conn.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), StandardCharsets.UTF_8));

                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append("\n");
                        }

                        br.close();

                        String respString = text.toString();
                        Log.d("CANCEL_VISIT", respString);
                        // Success is set before the body is parsed, so a 200 reply whose body is
                        // not a JSON object throws JSONException, and the generic catch overwrites
                        // the token with UNKNOWN_ERROR_TOKEN.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        JSONObject respJson = new JSONObject(respString);
                        Log.d("CANCEL_VISIT_JSON_RESP", respJson.toString());
                        // This early return skips the disconnect and final log below, which run
                        // only on the error branches.
                        return null;
                    } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        // Only the success branch reads a body, so text is still empty here and
                        // the Sentry info field carries nothing.
                        logSentryError(url, conn, text);
                    } else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                        responseType = ApiTokenValues.FORBIDDEN_TOKEN;
                        logSentryError(url, conn, text);
                    } else {
                        if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY
                                || HttpResult == HttpURLConnection.HTTP_BAD_REQUEST
                                || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                                || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR
                                || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE
                                || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        }
                        logSentryError(url, conn, text);
                    }

                    conn.disconnect();
                    Log.d("CANCEL_VISIT_RESP", conn.getResponseMessage());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(url, e);
                } catch (IOException e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, e);
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // The network is checked again before the visit list is refreshed; if it dropped, only a
        // toast is shown. Either way a successful cancel returns the activity to
        // NavigationLevel.FIRST. With the activity gone (left or rotated) there is nothing to
        // show, and the list reload needs it too.
        if (weakActivity.get() == null)
            return;
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            boolean connectionExists = Utils.isNetworkAvailable(weakActivity.get());

            if (connectionExists) {
                globals.updateVisitsHandler.updateVisits(weakActivity.get(), true);
                String info = weakActivity.get().getString(R.string.visitCanceled);
                FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(),
                        weakActivity.get().getString(R.string.termCanceled), R.id.visitConflictTitle,
                        info, R.id.visitConflict, weakActivity.get().getString(R.string.ok),
                        R.id.okYesButton, true, true, R.layout.ok_info, false);

            } else {
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection),
                        Toast.LENGTH_LONG).show();
            }
            weakActivity.get().backToLevel(NavigationLevel.FIRST);
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection_cancel_visit),
                    Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.connection_refused_cancel_visit),
                    Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
            // A forbidden reply opens a dialog instead of a toast; UNAUTHORIZED_TOKEN has no
            // branch of its own and gets the unknown-error toast below.
            CommonUtils.funcionalityNotAvailableDialog(weakActivity.get());
        } else {
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.unknown_error_cancel_visit),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports a thrown exception with the URL, its token masked by Urls.hideToken, and the current
     * responseType name; a null url leaves out the url key.
     */
    public final void logSentryError(String url, Exception ex) {
        HashMap<String, String> sentryExtraData = new HashMap<>();
        if (url != null) {
            sentryExtraData.put("url", Urls.hideToken(url));
        }
        sentryExtraData.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), ex, "Wizyta", "Błąd anulowania wizyty", sentryExtraData);
    }

    /**
     * Reports a failed HTTP reply with its status code, status message and buffered body text, and
     * sends the responseType name as the event message. Any IOException from the connection
     * getters goes back to the caller.
     */
    public final void logSentryError(String url, HttpURLConnection conn, StringBuilder text) throws IOException {
        HashMap<String, String> sentryExtraData = new HashMap<>();
        if (url != null) {
            sentryExtraData.put("url", Urls.hideToken(url));
        }
        sentryExtraData.put("Kod błędu", String.valueOf(conn.getResponseCode()));
        sentryExtraData.put("Treść błędu", conn.getResponseMessage());
        sentryExtraData.put("info", text.toString());
        sentryExtraData.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyta", "Błąd anulowania wizyty", sentryExtraData);
    }
}
