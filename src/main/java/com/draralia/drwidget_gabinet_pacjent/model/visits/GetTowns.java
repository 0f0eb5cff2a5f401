/*
 * Runs an HTTP GET on a background thread against the first URL passed to execute, parses the body
 * as a JSON array and collects its elements as strings, while a horizontal progress dialog is on
 * screen. onPreExecute builds and shows the dialog, doInBackground does the request and publishes
 * one progress value per element, and onPostExecute shows a toast for failure states and dismisses
 * the dialog. The field responseType is the shared state: doInBackground sets it, and both
 * logSentryError overloads and onPostExecute read it, so each branch sets it before logging.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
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

public class GetTowns extends AsyncTask<String, Integer, Object> {

    /**
     * Held weakly so a pending task does not keep the context alive; every use calls get() again
     * instead of keeping a strong copy.
     */
    public final WeakReference<Context> weakContext;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a run with no URL argument ends with the generic failure
     * toast.
     */
    public ApiTokenValues responseType;
    public DoctorProgressBarDialog progressDialog;

    public GetTowns(Context context) {
        weakContext = new WeakReference<>(context);
        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    }

    @Override
    public Object doInBackground(String... urls) {
        // Stays null only when no URL is given; every other path returns a list, which stays empty
        // unless a 200 response is parsed.
        ArrayList<String> result = null;
        if (!ArrayUtils.isEmpty(urls)) {
            String url = urls[0];
            Log.d("GET_TOWNS_URL", url);
            String response;
            result = new ArrayList<>();

            // When no network is available, no connection is attempted and the empty list is
            // returned with NO_INTERNET_CONNECTION.
            if (Utils.isNetworkAvailable(weakContext.get())) {
                try {
                    URL obj = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestMethod("GET");
                    conn.connect();

                    StringBuilder sb = new StringBuilder();
                    int code = conn.getResponseCode();
                    // Only a 200 response has its body read; other codes leave sb empty, so the
                    // info tag logged for them is empty.
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        response = sb.toString();
                        // Set before parsing; if the body is not a valid JSON array, or an element
                        // read fails, the generic Exception catch below replaces it with
                        // UNKNOWN_ERROR_TOKEN, and elements already added stay in the list.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        JSONArray jsonArray = new JSONArray(response);
                        Log.d("GET_TOWNS_JSON_RESP", jsonArray.toString());
                        int i = 0;
                        int progress = 0;
                        // Publishes the index before adding each element, so a three-element array
                        // sends progress 0, 1 and 2; an empty array publishes nothing and returns
                        // an empty list.
                        for (; i < jsonArray.length(); i++) {
                            publishProgress(new Integer[]{progress});
                            result.add(jsonArray.getString(i));
                            progress++;
                        }
                    } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        logSentryError(url, conn, sb);
                    } else if (code == HttpURLConnection.HTTP_BAD_GATEWAY ||
                            code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                            code == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                            code == HttpURLConnection.HTTP_BAD_REQUEST ||
                            code == HttpURLConnection.HTTP_FORBIDDEN ||
                            code == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            code ==  HttpURLConnection.HTTP_UNAVAILABLE) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(url, conn, sb);
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(url, conn, sb);
                    }
                    conn.disconnect();
                    Log.d("GET_TOWNS_RESP", conn.getResponseMessage());
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                    // UnknownHostException is caught before its superclass IOException, so a
                    // failed host lookup is reported as no connection rather than as a server
                    // error.
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    logSentryError(url, ex);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, ex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, ex);
                }
            } else {
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Object result) {
        // The three failure states show the same message; SUCCESS_TOKEN and UNAUTHORIZED_TOKEN
        // show no toast, and the returned list is not used here.
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        } else if(responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed on every outcome, failures included.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground; the dialog is kept in the field so
        // onProgressUpdate and onPostExecute reach the same instance.
        progressDialog = new DoctorProgressBarDialog(weakContext.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);
        // The context must be an Activity, since it is cast here; the dialog is not shown when
        // that Activity is finishing.
        if (!((Activity)weakContext.get()).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Called once per parsed element; each call also replaces the connecting text with the
        // getting_patients text.
        progressDialog.setProgress(values[0]);
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
    }

    /**
     * Used for exceptions: tags the URL with its token hidden through Urls.hideToken and the
     * current responseType name, which each catch block sets just before calling.
     */
    public final void logSentryError(String url, Exception ex) {
        HashMap<String,String> tags = new HashMap<>();
        if(url != null) {
            tags.put("url", Urls.hideToken(url));
        }
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), ex, "Wizyty", "Błąd pobierania miast", tags);
    }

    /**
     * Used for non-200 codes: reads the code and message again from the connection, so an
     * IOException from those reads goes to the caller's IOException catch, which sets
     * SERVER_ERROR_TOKEN and logs again through the other overload.
     */
    public final void logSentryError(String url, HttpURLConnection conn, StringBuilder sb) throws IOException {
        HashMap<String,String> tags = new HashMap<>();
        if(url != null) {
            tags.put("url", Urls.hideToken(url));
        }
        tags.put("Kod błędu", String.valueOf(conn.getResponseCode()));
        tags.put("Treść błędu", conn.getResponseMessage());
        tags.put("info", sb.toString());
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Wizyty", "Błąd pobierania miast", tags);
    }
}
