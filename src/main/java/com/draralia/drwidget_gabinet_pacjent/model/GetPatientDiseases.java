/*
 * Downloads a patient's disease list off the main thread and reports the outcome to the user on
 * it. doInBackground sends a GET to the first URL it receives and turns each entry of the JSON
 * "results" array into a Disease in the shared diseases list. It records how the request ended in
 * responseType. onPostExecute reads only responseType to pick a Toast. The two logSentryError
 * overloads send HTTP failures and thrown exceptions to Sentry and record the responseType value
 * already set.
 */
package com.draralia.drwidget_gabinet_pacjent.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Disease;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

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

public class GetPatientDiseases extends AsyncTask<String, Integer, ArrayList<Disease>> {

    /**
     * Held weakly so the running task does not keep its Context alive; get() may return null once
     * the Context is collected, and onPostExecute checks for that before each Toast.
     */
    public final WeakReference<Context> weakContext;
    /**
     * Filled in place and returned by doInBackground. It is cleared only when a 200 response
     * arrives, so if parsing throws partway it keeps the diseases added before the failure.
     */
    public ArrayList<Disease> diseases = new ArrayList<>();
    /**
     * Handed to LoginFragment.logOff when onPostExecute handles SPECIAL_ERROR.
     */
    public Globals globals;

    /**
     * Written on the worker thread and read in onPostExecute. It starts as UNKNOWN_ERROR_TOKEN, so
     * a call with no URLs, which sets nothing, ends with the unknown-error Toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetPatientDiseases(Context context, Globals globals){
        weakContext = new WeakReference<Context>(context);
        this.globals = globals;
    }

    /**
     * Returns null when no URL is given or the first network check fails. Otherwise it returns the
     * diseases list, which is empty or partial after any failure. Only urls[0] is read.
     */
    @Override
    public ArrayList<Disease> doInBackground(String... urls) {
        if (!ArrayUtils.isEmpty(urls)) {
            if(Utils.isNetworkAvailable(weakContext.get())){
                String url = urls[0];
                Log.d("GET_DISEASES_URL", url);
                if (Utils.isNetworkAvailable(weakContext.get())) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestMethod("GET");
                        connection.connect();

                        // The body is read only for a 200 status, so for the error statuses below
                        // sb reaches the logger still empty.
                        StringBuilder sb = new StringBuilder();

                        int status = connection.getResponseCode();

                        if (status == HttpURLConnection.HTTP_OK) {
                            BufferedReader br =
                                    new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                            String line;
                            while ((line = br.readLine()) != null) {
                                // readLine strips line terminators, so a newline is appended back;
                                // the JSON parser ignores this whitespace.
                                sb.append(line).append("\n");
                            }
                            br.close();

                            String response = sb.toString();
                            Log.d("GET_DISEASES_RESP", response);

                            diseases.clear();
                            // Throws JSONException if the body is not an object or lacks a results
                            // array; that lands in the generic Exception catch and sets
                            // UNKNOWN_ERROR_TOKEN.
                            JSONObject response_obj = new JSONObject(response);
                            JSONArray jsonArray = response_obj.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                Disease disease = new Disease();
                                // The JSON key description maps to diseaseName, and icd10 maps to
                                // icd10Code.
                                disease.id = CommonUtils.getInt(weakContext.get(), url, item, "id");
                                disease.diseaseDate = CommonUtils.getString(weakContext.get(), url, item, "date");
                                disease.diseaseName = CommonUtils.getString(weakContext.get(), url, item, "description");
                                disease.icd10Code = CommonUtils.getString(weakContext.get(), url, item, "icd10");
                                diseases.add(disease);
                            }

                            responseType = ApiTokenValues.SUCCESS_TOKEN;
                        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // A 401 sets UNAUTHORIZED_TOKEN, for which onPostExecute shows no
                            // Toast.
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            // responseType is set before each logger call because the logger
                            // records its name. The logger declares IOException; if one is thrown,
                            // the IOException catch below switches responseType to
                            // SERVER_ERROR_TOKEN and logs a second time.
                            logSentryError(url, connection, sb);
                        } else if (status == HttpURLConnection.HTTP_BAD_GATEWAY || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                                || status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                                || status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_INTERNAL_ERROR
                                || status == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // Gateway, timeout, 400, 403, 500 and 503 statuses all count as server
                            // errors. For example, a 503 lands here, while a 404 falls to the
                            // unknown branch below.
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(url, connection, sb);
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(url, connection, sb);
                        }

                        connection.disconnect();
                        Log.d("GET_DISEASES_RESP", connection.getResponseMessage());
                    }catch (UnknownHostException e){
                        // UnknownHostException is caught before IOException, its superclass, so a
                        // failed host lookup is reported as no connection rather than as a server
                        // error.
                        e.printStackTrace();
                        responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                        logSentryError(url, e);
                    } catch (IOException e){
                        e.printStackTrace();
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        logSentryError(url, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        logSentryError(url, e);
                    } finally {
                        // Repeats the disconnect for paths where an exception skipped the one
                        // inside the try.
                        if (connection != null)
                            connection.disconnect();
                    }
                } else {
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                }
                return diseases;
            }else{
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return null;
    }

    /**
     * Reports a non-success HTTP status. It sends the URL with its token masked by Urls.hideToken,
     * the status code and message, the body buffer and the name of responseType, which the caller
     * must set first.
     */
    public final void logSentryError(String url, HttpURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> dataMap = new HashMap<>();
        if (url != null)
            dataMap.put("url", Urls.hideToken(url));
        dataMap.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        dataMap.put("Treść błędu", connection.getResponseMessage());
        dataMap.put("info", sb.toString());
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Pacjent",
                "Błąd pobierania chorób pacjenta", dataMap);
    }

    /**
     * Reports a thrown exception with only the masked URL and the name of responseType.
     */
    public final void logSentryError(String url, Exception e) {
        HashMap<String, String> dataMap = new HashMap<>();
        if (url != null)
            dataMap.put("url", Urls.hideToken(url));
        dataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), e, "Pacjent",
                "Błąd pobierania chorób pacjenta", dataMap);
    }

    /**
     * Runs on the main thread after doInBackground and acts only on responseType; SUCCESS_TOKEN
     * and UNAUTHORIZED_TOKEN show nothing. For SPECIAL_ERROR, only the Toast is guarded by the
     * Context check, so LoginFragment.logOff runs even when the Context is gone.
     */
    @Override
    public void onPostExecute(ArrayList<Disease> result) {
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_not_all_diseases_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.connection_refused_not_all_diseases_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknown_error_not_all_diseases_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.SPECIAL_ERROR) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noApiAccess), Toast.LENGTH_LONG).show();

            LoginFragment.logOff(globals);
        }
    }
}
