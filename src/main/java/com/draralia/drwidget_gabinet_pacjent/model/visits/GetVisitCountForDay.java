/*
 * Runs an HTTP GET on a background thread against the first URL passed to execute and turns the
 * JSON response into a map from each entry's date string to its visit count. doInBackground does
 * the request and records the outcome in responseType, which the two logSentryError overloads put
 * into their tags and onPostExecute uses to pick a toast. Only responseType tells success from
 * failure, since a failed run still returns an empty map or null.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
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

public class GetVisitCountForDay extends AsyncTask<String, Void, HashMap<String, Integer>> {

    /**
     * Weak so the task does not keep the context alive; onPostExecute checks get() for null before
     * each toast.
     */
    public final WeakReference<Context> weakContext;
    public ApiTokenValues responseType;

    public GetVisitCountForDay(Context context) {
        weakContext = new WeakReference<>(context);
        // Default outcome; a call with no URL leaves it unchanged, so onPostExecute shows the
        // unknown-error toast.
        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    }

    @Override
    public HashMap<String, Integer> doInBackground(String... urls) {
        // Returned as null when there is no URL, no network or a non-200 response; a 200 response
        // yields the parsed map, and an exception yields an empty map.
        HashMap<String, Integer> result = null;
        if (!ArrayUtils.isEmpty(urls)) {
            if(Utils.isNetworkAvailable(weakContext.get())) {
                String url = urls[0];
                Log.d("GET_VISIT_COUNT_URL", url);
                String response;

                try {
                    URL obj = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestMethod("GET");
                    conn.connect();

                    StringBuilder sb = new StringBuilder();
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        response = sb.toString();
                        Log.d("GET_VISIT_COUNT", response);
                        // Set before parsing; a malformed body reaches the generic Exception
                        // catch, which replaces it with UNKNOWN_ERROR_TOKEN, and any partly filled
                        // map is dropped for an empty one.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("GET_VISIT_COUNT_RESP", jsonObject.toString());
                        // The body must be an object holding an array under objects; each element
                        // adds one date key, and a date repeated later in the array overwrites the
                        // earlier count, so entries for one date with counts 2 and then 5 leave 5.
                        JSONArray jsonArray = jsonObject.getJSONArray("objects");
                        result = new HashMap<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonSingleObject = jsonArray.getJSONObject(i);
                            String date = CommonUtils.getString(weakContext.get(), url, jsonSingleObject, "date");
                            Integer visitCount = CommonUtils.getInt(weakContext.get(), url, jsonSingleObject, "visits_count");
                            result.put(date, visitCount);
                        }
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                        // The success path returns here, so the disconnect and log lines below run
                        // only for non-200 codes.
                        return result;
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
                    Log.d("GET_VISIT_COUNT_RESP", conn.getResponseMessage());
                    // result is still null at this point, so every non-200 code returns null
                    // rather than an empty map.
                    return result;
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                    responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                    // Caught before the broader IOException, so a failed host lookup counts as no
                    // connection.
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
                // after a failure an empty map is returned instead of null
                result = new HashMap<>();
            } else {
                // No request is made and result stays null.
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(HashMap<String, Integer> result) {
        // The toasts depend only on responseType; the returned map is not used here.
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noConnectionDepartments), Toast.LENGTH_LONG).show();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noConnectionDepartments), Toast.LENGTH_LONG).show();
        } else if (responseType != ApiTokenValues.SUCCESS_TOKEN){
            if (weakContext.get() != null)
                Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknownErrorDepartments), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tags the URL with its token hidden via Urls.hideToken and the responseType name, so each
     * catch block sets responseType before calling.
     */
    public final void logSentryError(String url, Exception ex) {
        HashMap<String,String> tags = new HashMap<>();
        if(url != null) {
            tags.put("url", Urls.hideToken(url));
        }
        tags.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), ex, "Wizyty", "Błąd pobierania ilości wizyt", tags);
    }

    /**
     * Logs non-200 responses; sb is still empty on these paths because the body is read only for
     * 200, and re-reading the code or message can throw IOException, which lands in the caller's
     * IOException catch and sets SERVER_ERROR_TOKEN.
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
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Wizyty", "Błąd pobierania ilości wizyt", tags);
    }
}
