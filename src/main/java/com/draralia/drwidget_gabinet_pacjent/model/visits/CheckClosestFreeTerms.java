/*
 * Fetches the free visit terms returned by a GET to the URL given as the first task argument,
 * showing a blocking progress dialog while it runs and a toast when it fails. doInBackground
 * parses the reply as a JSON array and turns each element into a Visit through
 * CommonUtils.createVisitTermFromJson. It keeps only terms whose department is found in
 * globals.departments and returns that list. Every failure returns null and leaves the reason in
 * responseType. onPreExecute creates the dialog that onPostExecute dismisses, and both run on the
 * UI thread around the background call.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;
import com.draralia.drwidget_gabinet_pacjent.views.DoctorProgressBarDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckClosestFreeTerms extends AsyncTask<String, Integer, ArrayList<Visit>> {

    /**
     * onPreExecute calls get() without a null check, so the task must be started while the
     * activity is alive.
     */
    public final WeakReference<Activity> weakActivity;
    /**
     * Null until onPreExecute creates it; it is dismissed in onPostExecute whatever the outcome.
     */
    public DoctorProgressBarDialog progressDialog;

    /**
     * Its departments map filters the parsed terms: a term is kept only when its departmentId
     * finds an entry.
     */
    public Globals globals;

    /**
     * Starts as the unknown error, so an empty argument array ends in the generic interrupted
     * toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;


    public CheckClosestFreeTerms(Globals globals, Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
    }

    @Override
    public ArrayList<Visit> doInBackground(String... strings) {
        if (!ArrayUtils.isEmpty(strings)) {
            String url = strings[0];
            Log.d("COLLISIONS_URL", url);
            // If the device is offline, the else branch sets NO_INTERNET_CONNECTION without
            // opening a connection or reporting to Sentry.
            if (Utils.isNetworkAvailable(weakActivity.get())) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // err buffers the success body and, on error replies, any error-stream text
                    // read later, so the same builder feeds both Sentry reports of a failed
                    // request.
                    StringBuilder err = new StringBuilder();
                    int HttpResult = conn.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                conn.getInputStream(), StandardCharsets.UTF_8));

                        String line;
                        while ((line = br.readLine()) != null) {
                            err.append(line);
                            err.append("\n");
                        }

                        br.close();
                        String respString = err.toString();
                        Log.d("COLLISIONS_RESP", respString);
                        // This is a plain substring test, so the text appearing anywhere in a 200
                        // body turns the reply into a server error that returns null without a
                        // Sentry report.
                        if (respString.contains("non_field_errors")) {
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            return null;
                        } else {
                            // Success is set before parsing; a body that is not a JSON array
                            // throws JSONException, and the generic catch resets the token to
                            // UNKNOWN_ERROR_TOKEN.
                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                            ArrayList<Visit> freeTerms = new ArrayList<>();

                            JSONArray respJsonArray = new JSONArray(respString);
                            for (int i = 0; i < respJsonArray.length(); i++) {
                                JSONObject term = respJsonArray.getJSONObject(i);
                                Visit termToAdd = CommonUtils.createVisitTermFromJson(weakActivity.get(), url, term);

                                // For example, an array of three terms where one departmentId has
                                // no entry in globals.departments yields a list of two.
                                if (globals.departments.get(termToAdd.departmentId) != null) {
                                    freeTerms.add(termToAdd);
                                }
                            }
                            Log.d("COLLISIONS_JSON_RESP", respJsonArray.toString());
                            return freeTerms;
                        }
                    } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED
                            || HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                        // Both 401 and 403 map to UNAUTHORIZED_TOKEN here and show the
                        // unauthorized toast.
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, conn, err);
                    } else {
                        // The six listed statuses count as server errors; any other status that is
                        // not handled above, such as 404, counts as unknown.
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
                        // err is still empty at this point, so this report has no body text.
                        logSentryError(url, conn, err);
                    }
                    conn.disconnect();
                    Log.d("COLLISIONS_RESP", conn.getResponseMessage());
                    // When an error stream exists, its text is appended to err and a second report
                    // is sent. So a failed reply with an error body reaches Sentry twice, first
                    // without the body and then with it.
                    if (conn.getErrorStream() != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                conn.getErrorStream(), StandardCharsets.UTF_8));

                        String line;
                        while ((line = br.readLine()) != null) {
                            err.append(line);
                            err.append("\n");
                        }

                        br.close();
                        String errorString = err.toString();
                        Log.d("COLLISIONS_RESP", errorString);
                        logSentryError(url, conn, err);
                    }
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
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return null;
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
        SentryUtils.logSentryHttpError(weakActivity.get(), ex, "Wizyta", "Błąd sprawdzania wolnych terminów", sentryExtraData);
    }

    /**
     * Reports a failed HTTP reply with its status code, status message, whatever err holds so far,
     * and the responseType name as the event message.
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
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyta", "Błąd sprawdzania wolnych terminów", sentryExtraData);
    }

    /**
     * Each of the four failure tokens shows a toast if the activity still exists: no connection,
     * server error and unknown error share one text, and unauthorized has its own. A success shows
     * nothing.
     */
    @Override
    public void onPostExecute(ArrayList<Visit> freeTerms) {
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if (weakActivity.get() != null)
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if (weakActivity.get() != null)
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            if (weakActivity.get() != null)
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.getFreeTermsUnauthorized), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if (weakActivity.get() != null)
                Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed after any toast, on success and failure alike.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cannot be cancelled, so the user cannot close it while
        // the request runs; it is shown only if the activity is not finishing and the dialog is
        // not already showing.
        progressDialog = new DoctorProgressBarDialog(weakActivity.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakActivity.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);
        if (!weakActivity.get().isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Needs at least one value, since values[0] is read without a length check; it also
        // replaces the message text.
        progressDialog.setProgress(values[0]);
        progressDialog.setMessage(weakActivity.get().getString(R.string.getting_patients));
    }

}
