/*
 * Downloads the list of doctors on a background thread and turns it into a SparseArray keyed by
 * doctor id, whose values are ParcelableString display names, while a DoctorProgressBarDialog is
 * shown. onPreExecute creates and shows the dialog. doInBackground fetches and parses the JSON
 * array and publishes one progress step per doctor. onPostExecute shows a toast for failures and
 * dismisses the dialog. The outcome is kept in responseType, written on the background thread and
 * read afterwards; HTTP errors and exceptions are also reported to Sentry.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDoctor extends AsyncTask<String, Integer, Object> {
    //Deklarowanie publicznego pola
    public DoctorProgressBarDialog progressDialog;

    //Deklarowanie publicznych pól
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * The context must be an Activity, because onPreExecute casts it. It may be gone by the time
     * later callbacks run.
     */
    public final WeakReference<Context> weakContext;

    //Konstruktor
    public GetDoctor(Context context) {
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(String... urls) {
        // The result is null only when no URL was given. Otherwise it is an array that stays empty
        // when the network is missing or the status is not 200.
        SparseArray<Parcelable> result = null;
        if (!ArrayUtils.isEmpty(urls)) {
            String url = urls[0];
            Log.d("GET_DOCTOR_URL", url);
            SparseArray<Parcelable> doctors = new SparseArray<>();
            // result refers to the same array, so entries added before an exception are still
            // returned.
            result = doctors;

            if (Utils.isNetworkAvailable(weakContext.get())) {
                try {
                    URL object = new URL(url);

                    HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestMethod("GET");
                    connection.connect();

                    StringBuilder sb = new StringBuilder();
                    int HttpResult = connection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }

                        br.close();

                        String jsonString = sb.toString();

                        // Success is set before parsing. A malformed body, a missing field or a
                        // context already gone for getString throws, and the catch-all then sets
                        // UNKNOWN_ERROR_TOKEN.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        JSONArray jsonArray = new JSONArray(jsonString);
                        Log.d("GET_DOCTOR_JSON_RESP", jsonArray.toString());

                        // The "anybody" entry is added under key -1 only when there are at least
                        // two doctors. For example, three doctors give four entries, one doctor
                        // gives one entry, and an empty array gives an empty result that still
                        // counts as success.
                        if (jsonArray.length() > 1) {
                            String anybodyString = weakContext.get().getString(R.string.anybody);
                            doctors.put(-1, new ParcelableString(anybodyString));
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Progress values start at 0, so the first doctor publishes 0.
                            publishProgress(new Integer[]{i});

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each element must contain a "user" object; otherwise parsing stops
                            // with a partial result.
                            JSONObject user = jsonObject.getJSONObject("user");

                            String firstName = CommonUtils.getString(weakContext.get(), url, user, "first_name");
                            String lastName = CommonUtils.getString(weakContext.get(), url, user, "last_name");

                            // The display name is first_name and last_name joined by one space.
                            String doctor = String.format("%s %s", firstName, lastName);

                            // SparseArray.put replaces an existing key, so a repeated id keeps the
                            // last name, and an id of -1 would replace the "anybody" entry.
                            doctors.put(CommonUtils.getInt(weakContext.get(), url, jsonObject, "id"), new ParcelableString(doctor));
                        }
                    } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, connection, sb);
                    } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT || HttpResult == HttpURLConnection.HTTP_FORBIDDEN || HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR || HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(url, connection, sb);
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(url, connection, sb);
                    }

                    connection.disconnect();

                    // The message is used only for the debug log.
                    String msg = connection.getResponseMessage();
                    Log.d("GET_DOCTOR_RESP", msg);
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

        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        // All three failure types share the same toast. Success and UNAUTHORIZED_TOKEN show
        // nothing here.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        }

        // The dialog is dismissed on every outcome.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // This requires a live context: getString is called on it, and the cast below throws if it
        // is not an Activity.
        progressDialog = new DoctorProgressBarDialog(weakContext.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);

        // The dialog is not shown when the activity is already finishing.
        if (!((Activity)weakContext.get()).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // progressDialog was created in onPreExecute, which runs before any progress update. The
        // first update replaces the connecting text with getting_patients.
        progressDialog.setProgress(values[0]);
        if (weakContext.get() != null)
            progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
    }

    /**
     * This overload is for HTTP replies. sb is empty at every call site, so "info" carries no
     * body.
     */
    public final void logSentryError(String url, HttpURLConnection connection, StringBuilder msg) throws IOException {
        HashMap<String, String> extra = new HashMap<>();
        if(url != null) extra.put("url", Urls.hideToken(url));
        extra.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        extra.put("Treść błędu", connection.getResponseMessage());
        extra.put("info", msg.toString());
        extra.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Pracownicy", "Błąd pobierania informacji o lekarzu", extra);
    }

    /**
     * This overload is for thrown exceptions and attaches only the URL after Urls.hideToken and
     * the response type.
     */
    public final void logSentryError(String url, Exception ex) {
        HashMap<String, String> extra = new HashMap<>();
        if(url != null) extra.put("url", Urls.hideToken(url));
        extra.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(), ex,"Pracownicy", "Błąd pobierania informacji o lekarzu", extra);
    }
}
