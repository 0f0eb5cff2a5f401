/*
 * Fetches the patient-portal permission flags in an AsyncTask, using a GET request that sets no
 * Authorization header. onPreExecute shows a blocking progress dialog, doInBackground reads the
 * JSON reply into a map from PatientPortalPerm to Boolean, and onPostExecute hides the dialog. The
 * HTTP outcome is kept in the shared responseType field: doInBackground writes it and
 * onPostExecute reads it to decide whether to warn the user and log off through LoginFragment.
 * Failures are also reported to Sentry through either logSentryError overload, and both read
 * responseType, so it must be assigned before either is called.
 */
package com.draralia.drwidget_gabinet_pacjent.model.permissions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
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
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class GetPatientPortalPerm extends AsyncTask<String, Integer, HashMap<PatientPortalPerm, Boolean>> {

    public Globals globals;
    /**
     * Held weakly, so get() returns null once the context has been collected; onPreExecute casts
     * it to Activity, so the context passed in must be an Activity.
     */
    public final WeakReference<Context> weakContext;

    public DoctorProgressBarDialog progressDialog;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a run that returns before classifying anything (no URL
     * given) still ends in the error toast and log-off in onPostExecute.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetPatientPortalPerm(Context context, Globals globals) {
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // this method will be running on UI thread
        progressDialog = new DoctorProgressBarDialog(weakContext.get());

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate and not cancelable, so the user cannot close it; only the dismiss in
        // onPostExecute removes it.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is closing.
        if (!((Activity) weakContext.get()).isFinishing())
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
    }

    @Override
    public HashMap<PatientPortalPerm, Boolean> doInBackground(String... urls) {
        // With no URL, null is returned and responseType keeps its initial UNKNOWN_ERROR_TOKEN.
        if (ArrayUtils.isEmpty(urls))
            return null;

        String FULL_URL = urls[0];
        Log.d("PAT_PORTAL_URL", FULL_URL);

        // Returned from every path below; it stays empty unless the server answers 200 with
        // parseable JSON, and even then it holds only seven of the seventeen PatientPortalPerm
        // constants, so get() on any other key yields null.
        HashMap<PatientPortalPerm, Boolean> map = new HashMap<>();

        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return map;
        }

        try {
            URL url = new URL(FULL_URL);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            StringBuilder sb = new StringBuilder();

            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader((httpConnection.getInputStream()), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();

                String content = sb.toString();
                // Set before parsing: if the body is not valid JSON, the JSONException falls to
                // the generic catch below, which replaces this with UNKNOWN_ERROR_TOKEN while the
                // map is still empty.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject jsonObject = new JSONObject(content);
                Log.d("PAT_PORTAL_JSON_RESP", jsonObject.toString());
                // Each JSON key maps onto one enum constant; CommonUtils.getBoolean also receives
                // the context and URL for its own use.
                map.put(PatientPortalPerm.ADD_VISIT, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "add_visit"));
                map.put(PatientPortalPerm.VISIT_HISTORY, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "visit_history"));
                map.put(PatientPortalPerm.FUTURE_VISITS, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "future_visits"));
                map.put(PatientPortalPerm.CHANGE_VISIT, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "change_visit"));
                map.put(PatientPortalPerm.CANCEL_VISIT, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "cancel_visit"));
                map.put(PatientPortalPerm.DISEASES, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "diseases"));
                map.put(PatientPortalPerm.ALLERGIES, CommonUtils.getBoolean(weakContext.get(), FULL_URL, jsonObject, "allergies"));
            }
            else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 gets its own token, which onPostExecute handles by logging off without a
                // toast.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(FULL_URL, httpConnection);
            }
            else {
                // Example: 404 matches none of these flags and becomes UNKNOWN_ERROR_TOKEN, while
                // 400, 403, 408, 500, 502, 503 and 504 become SERVER_ERROR_TOKEN; onPostExecute
                // treats both tokens the same way.
                boolean isGatewayError = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                boolean isClientError = responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                boolean isForbidden = responseCode == HttpURLConnection.HTTP_FORBIDDEN;
                boolean isInternalError = responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
                boolean isUnavailable = responseCode == HttpURLConnection.HTTP_UNAVAILABLE;

                if (isGatewayError || isClientError || isForbidden || isInternalError || isUnavailable)
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                else
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

                logSentryError(FULL_URL, httpConnection);
            }

            httpConnection.disconnect();
            Log.d("PAT_PORTAL_RESP", httpConnection.getResponseMessage());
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

        return map;
    }

    /**
     * Reports an HTTP failure with its status code and message; getResponseCode and
     * getResponseMessage can throw, hence the throws clause. The URL goes through Urls.hideToken
     * before it is attached.
     */
    public final void logSentryError(String FULL_URL, HttpURLConnection httpConnection) throws Exception {
        HashMap<String, String> dataMap = new HashMap<>();
        if (FULL_URL != null) dataMap.put("url", Urls.hideToken(FULL_URL));
        dataMap.put("Kod błędu", String.valueOf(httpConnection.getResponseCode()));
        dataMap.put("Treść błędu", httpConnection.getResponseMessage());
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Uprawnienia", "Błąd podczas pobierania uprawnień do portalu pacjenta", dataMap);
    }

    /**
     * Reports a thrown exception; only the URL and response type are attached, since no status
     * code may exist at this point.
     */
    public final void logSentryError(String FULL_URL, Exception e) {
        HashMap<String, String> dataMap = new HashMap<>();
        if (FULL_URL != null) dataMap.put("url", Urls.hideToken(FULL_URL));
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), e, "Uprawnienia", "Błąd podczas pobierania uprawnień do portalu pacjenta", dataMap);
    }

    @Override
    public void onPostExecute(HashMap<PatientPortalPerm, Boolean> result) {

        // Three error tokens show the same getDataInterupted toast and log off; any other token
        // except SUCCESS_TOKEN, such as UNAUTHORIZED_TOKEN, logs off without a toast, and
        // SUCCESS_TOKEN keeps the session.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
            LoginFragment.logOff(globals);
        }
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
            LoginFragment.logOff(globals);
        }
        else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
            LoginFragment.logOff(globals);
        }
        else if (responseType != ApiTokenValues.SUCCESS_TOKEN)
            LoginFragment.logOff(globals);

        // Dismissed after every outcome, success included, because the dialog cannot be cancelled
        // by the user.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onProgressUpdate(Integer[] progress) {
        // Expects at least one value in progress; each update also replaces the dialog message.
        progressDialog.setProgress(progress[0]);
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
    }
}
