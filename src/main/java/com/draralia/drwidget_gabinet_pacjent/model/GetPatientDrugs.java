/*
 * Downloads a patient's drug list off the main thread and reports the outcome to the user on it.
 * doInBackground sends a GET to the first URL and expects a JSON object with a boolean status and
 * a message. For a true status it builds one Dosage per message entry in the dosages list. The
 * outcome goes into responseType, which onPostExecute maps to a Toast and, for SPECIAL_ERROR, to
 * LoginFragment.logOff. The two logSentryError overloads report HTTP failures and exceptions using
 * the responseType already set.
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
import com.draralia.drwidget_gabinet_pacjent.db.WeldanorDB;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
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

/**
 * Fetches a patient's prescribed drugs as Dosage rows. During the background work, each drug is
 * matched in WeldanorDB or built anew, then saved to LocalDB.
 */
public class GetPatientDrugs extends AsyncTask<String, Void, ArrayList<Dosage>> {

    /**
     * Held weakly. doInBackground also hands get() to CommonUtils, WeldanorDB and LocalDB, and
     * onPostExecute checks it for null before each Toast.
     */
    public final WeakReference<Context> weakContext;
    /**
     * Filled in place and returned. It is cleared on a 200 response, so a failure midway leaves
     * the dosages built so far, whose drugs have already been saved to LocalDB.
     */
    public final ArrayList<Dosage> dosages = new ArrayList<>();
    /**
     * Handed to LoginFragment.logOff when onPostExecute handles SPECIAL_ERROR.
     */
    public final Globals globals;

    /**
     * Written on the worker thread and read in onPostExecute. It starts as UNKNOWN_ERROR_TOKEN, so
     * a call with no URLs, which sets nothing, ends with the unknown-error Toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetPatientDrugs(Context context, Globals globals){
        weakContext = new WeakReference<Context>(context);
        this.globals = globals;
    }

    /**
     * Returns null when no URL is given or the first network check fails. In every other case it
     * returns dosages, possibly empty. Only urls[0] is read.
     */
    @Override
    public ArrayList<Dosage> doInBackground(String... urls) {
        if (!ArrayUtils.isEmpty(urls)) {
            if(Utils.isNetworkAvailable(weakContext.get())){
                String url = urls[0];
                Log.d("GET_PATIENT_DRUGS_URL", url);
                if (Utils.isNetworkAvailable(weakContext.get())) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        connection.setRequestProperty("Accept","application/json");
                        connection.setRequestMethod("GET");
                        connection.connect();

                        // Filled only on a 200 status. For 401 and the other error statuses the
                        // logger receives it empty, while the status-false branch below logs the
                        // full body.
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
                            Log.d("GET_PATIENT_DRUGS_RESP", response);

                            dosages.clear();

                            JSONObject response_obj = new JSONObject(response);

                            // getBoolean throws JSONException when status is missing or not
                            // convertible to a boolean, and the generic catch turns that into
                            // UNKNOWN_ERROR_TOKEN. With a true status, message must be an array.
                            if(response_obj.getBoolean("status")) {
                                JSONArray jsonData = response_obj.getJSONArray("message");

                                for (int i = 0; i < jsonData.length(); i++) {
                                    JSONObject item = jsonData.getJSONObject(i);
                                    Dosage dosage = new Dosage();

                                    dosage.setVisitId(CommonUtils.getLong(weakContext.get(), url, item, "visit_id"));
                                    dosage.setVisitTime(CommonUtils.getString(weakContext.get(), url, item, "visit_time"));
                                    dosage.setVisitDate(CommonUtils.getString(weakContext.get(), url, item, "visit_date"));
                                    dosage.setDoctorId(CommonUtils.getLong(weakContext.get(), url, item, "doctor_id"));

                                    String drugName = CommonUtils.getString(weakContext.get(), url, item, "drug_name");
                                    String drugBox = CommonUtils.getString(weakContext.get(), url, item, "drug_box");
                                    String drugKind = CommonUtils.getString(weakContext.get(), url, item, "drug_kind");
                                    String drugDose = CommonUtils.getString(weakContext.get(), url, item, "drug_dose");
                                    CommonUtils.getInt(weakContext.get(), url, item, "drug_id");

                                    // findGidByDrugData looks for an existing drug by name, box,
                                    // kind and dose. When it returns null, a new CustomDrug is
                                    // built from the name alone with an empty description and
                                    // comment, so box, kind and dose are not stored on it.
                                    WeldanorDB weldanorDB = WeldanorDB.getInstance(weakContext.get());
                                    CustomDrug drug = weldanorDB.findGidByDrugData(weakContext.get(), drugName, drugBox, drugKind, drugDose);
                                    if (drug == null) {
                                        drug = new CustomDrug();
                                        drug.setName(drugName);
                                        drug.setDesc("");
                                        drug.setComment("");
                                    }
                                    // Both matched and newly built drugs go through
                                    // LocalDB.saveCustomDrug. The value it returns replaces the
                                    // drug's id before the drug is attached to the dosage.
                                    drug.setId(LocalDB.saveCustomDrug(drug, weakContext.get()));
                                    dosage.setDrug(drug);

                                    dosages.add(dosage);
                                }
                                // Reached only when every entry has been processed; a JSON or
                                // database exception midway goes to a catch instead.
                                responseType = ApiTokenValues.SUCCESS_TOKEN;
                            }else if(response_obj.has("status") && !response_obj.getBoolean("status")
                                    && response_obj.has("message") && response_obj.getString("message").equals(weakContext.get().getString(R.string.no_api_access_error))){
                                // A false status whose message equals the no_api_access_error
                                // string resource becomes SPECIAL_ERROR. onPostExecute answers it
                                // with a Toast and a logout, and it is not sent to Sentry. The
                                // comparison needs a live Context to read that string resource.
                                responseType = ApiTokenValues.SPECIAL_ERROR;
                            }else{
                                // Any other false status logs its message and is reported to
                                // Sentry as an unknown error, together with the full response
                                // body.
                                Log.d("GET_PATIENT_DRUGS_RESP", response_obj.getString("message"));
                                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                                logSentryError(url, connection, sb);
                            }
                        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            // responseType is set before logging because the logger records its
                            // name. If the logger throws IOException, the IOException catch below
                            // switches the type to SERVER_ERROR_TOKEN and logs again.
                            logSentryError(url, connection, sb);
                        } else if (status == HttpURLConnection.HTTP_BAD_GATEWAY || status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
                                || status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                                || status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_INTERNAL_ERROR
                                || status == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // Gateway, timeout, 400, 403, 500 and 503 count as server errors. For
                            // example, a 502 shows the connection_refused Toast, while a 404 falls
                            // to the unknown branch below.
                            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            logSentryError(url, connection, sb);
                        } else {
                            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                            logSentryError(url, connection, sb);
                        }

                        connection.disconnect();
                        Log.d("GET_PATIENT_DRUGS_RESP", connection.getResponseMessage());
                    }catch (UnknownHostException e){
                        // UnknownHostException is caught before IOException, its superclass, so a
                        // failed host lookup is reported as no connection.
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
                return dosages;
            }else{
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return null;
    }

    /**
     * Reports a non-success response. It sends the masked URL, the status code and message, the
     * body buffer and the name of responseType, which the caller sets first.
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
                "Błąd pobierania leków pacjenta", dataMap);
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
                "Błąd pobierania leków pacjenta", dataMap);
    }

    /**
     * Runs on the main thread and acts only on responseType; SUCCESS_TOKEN and UNAUTHORIZED_TOKEN
     * show nothing. For SPECIAL_ERROR, only the Toast depends on the Context check, so the logout
     * happens even when the Context is gone.
     */
    @Override
    public void onPostExecute(ArrayList<Dosage> result) {
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_not_all_drugs_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.connection_refused_not_all_drugs_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknown_error_not_all_drugs_get), Toast.LENGTH_LONG).show();
        }else if(responseType == ApiTokenValues.SPECIAL_ERROR) {
            if(weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noApiAccess), Toast.LENGTH_LONG).show();

            LoginFragment.logOff(globals);
        }
    }
}
