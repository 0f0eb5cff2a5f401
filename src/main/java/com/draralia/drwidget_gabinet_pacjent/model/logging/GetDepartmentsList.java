/*
 * Downloads the department list on a background thread, turns each JSON entry into a Department
 * stored by id in the shared Globals.departments array, and tells the user when the download
 * fails. doInBackground checks its input and the network, sends a JSON GET, and sorts any non-200
 * status into an ApiTokenValues result. On status 200 it empties and refills the shared array.
 * HTTP errors and exceptions are reported through one of the two logSentryError overloads. The
 * outcome is kept in responseType, which doInBackground writes on the worker thread and
 * onPostExecute later reads on the main thread to pick a toast.
 */
package com.draralia.drwidget_gabinet_pacjent.model.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Department;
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
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the Context only through a WeakReference, so a running task does not keep it alive; every
 * use calls weakContext.get() again.
 */
public class GetDepartmentsList extends AsyncTask<String, Void, SparseArray<Department>> {
    public final WeakReference<Context> weakContext;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a path that never sets it still gets a toast: an empty
     * urls array returns null with this value, and onPostExecute then shows
     * unknownErrorDepartments.
     */
    public ApiTokenValues responseType;
    public final Globals globals;

    public GetDepartmentsList(Context context, Globals globals) {
        this.responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
    }

    /**
     * Only urls[0] is used and extra arguments are ignored. Null is returned for no arguments, no
     * network or a non-200 status. After a 200 reply or a caught exception, the shared
     * globals.departments object itself is returned, so the caller gets the same instance other
     * code reads, not a copy.
     */
    public SparseArray<Department> doInBackground(String... urls) {
        if (ArrayUtils.isEmpty(urls)) {
            return null;
        } else if (!Utils.isNetworkAvailable(this.weakContext.get())) {
            this.responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        } else {

            String url = urls[0];
            Log.d("GET_DEPARTMENTS_URL", url);
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                StringBuilder response = new StringBuilder();
                int statusCode = urlConnection.getResponseCode();
                // Status 401 maps to UNAUTHORIZED_TOKEN; 400, 403, 408, 500, 502, 503 and 504 map
                // to SERVER_ERROR_TOKEN; anything else maps to UNKNOWN_ERROR_TOKEN. For example, a
                // 404 becomes UNKNOWN_ERROR_TOKEN and onPostExecute shows unknownErrorDepartments.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                            this.responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        } else {
                            this.responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                        }
                        // responseType has to be set before this call because logSentryError
                        // records responseType.name().
                        this.logSentryError(url, urlConnection);
                    } else {
                        this.responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        this.logSentryError(url, urlConnection);
                    }

                    urlConnection.disconnect();
                    Log.d("GET_DEPARTMENTS_RESP", urlConnection.getResponseMessage());
                    return null;
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // The newline added after each line is only whitespace between JSON
                        // tokens, which the JSONArray parser skips.
                        response.append(line).append("\n");
                    }

                    reader.close();
                    String strResp = response.toString();
                    Log.d("GET_DEPARTMENTS", strResp);
                    // Set before parsing, but a JSONException from the next lines falls into the
                    // generic catch, which overwrites it with UNKNOWN_ERROR_TOKEN.
                    this.responseType = ApiTokenValues.SUCCESS_TOKEN;
                    // The body must be a top-level JSON array; a JSON object or any other text
                    // throws here, before the shared array is touched.
                    JSONArray departmentsArray = new JSONArray(strResp);
                    Log.d("GET_DEPARTMENTS_RESP", departmentsArray.toString());
                    // The old entries are cleared only after the body parsed, so departments the
                    // server no longer lists disappear. A malformed body keeps the old list, while
                    // a bad element later in the loop leaves the array partly refilled.
                    this.globals.departments.clear();

                    for(int i = 0; i < departmentsArray.length(); ++i) {
                        JSONObject departmentObj = departmentsArray.getJSONObject(i);
                        Department department = new Department();
                        department.id = CommonUtils.getInt(this.weakContext.get(), url, departmentObj, "id");
                        department.name = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "name");
                        department.departmentCode = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "department_code");
                        department.departmentalCode7 = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "departmental_code_7");
                        department.departmentalCode8 = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "departmental_code_8");
                        department.telephone = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "telephone");
                        department.street = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "street");
                        department.postalCode = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "postal_code");
                        department.city = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "city");
                        department.province = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "province");
                        department.country = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "country");
                        department.workFrom = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "work_from");
                        department.workTo = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "work_to");
                        department.visitTime = CommonUtils.getInt(this.weakContext.get(), url, departmentObj, "visit_time");
                        department.defaultNfz = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "default_nfz");
                        department.defaultVisitKind = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "default_visit_kind");
                        department.code5 = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "code_5");
                        department.active = CommonUtils.getBoolean(this.weakContext.get(), url, departmentObj, "active");
                        department.facilityId = CommonUtils.getInt(this.weakContext.get(), url, departmentObj, "facility");
                        department.defaultTeryt = CommonUtils.getString(this.weakContext.get(), url, departmentObj, "default_teryt");
                        // Keyed by the department id, so when two entries share an id the later
                        // one replaces the earlier one.
                        this.globals.departments.put(department.id, department);
                    }

                    this.responseType = ApiTokenValues.SUCCESS_TOKEN;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                this.responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                this.logSentryError(url, e);
            } catch (IOException e) {
                e.printStackTrace();
                this.responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                this.logSentryError(url, e);
            } catch (Exception e) {
                e.printStackTrace();
                this.responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                this.logSentryError(url, e);
            }

            return this.globals.departments;
        }
    }

    /**
     * Exception overload, used by the catch blocks. The url is passed through Urls.hideToken
     * before it is attached, and a null url simply leaves the "url" entry out. The current
     * responseType name goes into the parameters, so callers set it first.
     */
    public final void logSentryError(String url, Exception exception) {
        HashMap<String, String> params = new HashMap();
        if (url != null) {
            params.put("url", Urls.hideToken(url));
        }
        params.put("typ odpowiedzi", this.responseType.name());

        SentryUtils.logSentryHttpError(this.weakContext.get(), exception, "Departamenty", "Błąd pobierania informacji o departamentach", params);
    }

    /**
     * Status overload for non-200 replies: attaches the response code and message read from the
     * connection, and passes the responseType name in place of an exception. getResponseCode can
     * throw IOException, so the call sites sit inside doInBackground's try block.
     */
    public final void logSentryError(String url, HttpURLConnection urlConnection) throws IOException {
        HashMap<String, String> params = new HashMap();
        if (url != null) {
            params.put("url", Urls.hideToken(url));
        }

        params.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        params.put("Treść błędu", urlConnection.getResponseMessage());
        params.put("typ odpowiedzi", this.responseType.name());

        SentryUtils.logSentryHttpError(this.weakContext.get(), this.responseType.name(), "Departamenty", "Błąd pobierania informacji o departamentach", params);
    }

    /**
     * The returned array is ignored; only responseType decides the toast. NO_INTERNET_CONNECTION
     * and SERVER_ERROR_TOKEN share the noConnectionDepartments text, any other non-success result
     * uses unknownErrorDepartments, and SUCCESS_TOKEN shows nothing.
     */
    public void onPostExecute(SparseArray<Department> response) {
        if (this.responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Utils.showToast(this.weakContext.get(), this.weakContext.get().getResources().getString(R.string.noConnectionDepartments), Toast.LENGTH_LONG);
        } else if (this.responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Utils.showToast(this.weakContext.get(), this.weakContext.get().getResources().getString(R.string.noConnectionDepartments), Toast.LENGTH_LONG);
        } else if (this.responseType != ApiTokenValues.SUCCESS_TOKEN) {
            Utils.showToast(this.weakContext.get(), this.weakContext.get().getResources().getString(R.string.unknownErrorDepartments), Toast.LENGTH_LONG);
        }

    }

}
