/*
 * Downloads advert content from a URL on a background thread and renders it in a WebView on
 * success. doInBackground fetches the body, records the outcome in responseType and reports
 * failures to Sentry through logSentryError or catchSentryError. onPostExecute runs on the main
 * thread and passes the body through AppUtils.calculateHtmlAdvertsLink only when responseType is
 * SUCCESS_TOKEN. The context and WebView are held weakly, so either may be gone by the time it is
 * used.
 */
package com.weldanor.utils.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;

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

/**
 * Pobieranie treści HTML z ogłoszeniami z API
 */
public class HtmlAdverts extends AsyncTask<String, Integer, String> {

    public final WeakReference<Context> weakContext;
    public final WeakReference<WebView> webView;
    public final boolean fullAdvert;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN and is overwritten by doInBackground; onPostExecute decides
     * success from this field, not from the returned string.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public HtmlAdverts(Context context, WebView webView, boolean fullAdvert) {
        this.weakContext = new WeakReference<>(context);
        this.webView = new WeakReference<>(webView);
        this.fullAdvert = fullAdvert;
    }

    @Override
    public String doInBackground(String... strings) {
        // Only strings[0] is used; with no URL the task returns null and responseType keeps its
        // initial value.
        if (ArrayUtils.isEmpty(strings)) return null;
        String jsonResponse = null;

        // A context that has been collected also lands here, since isNetworkAvailable returns
        // false for null.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        final String urlPath = strings[0];

        Log.d("HTML_ADVERT_URL", urlPath);
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            StringBuilder jsonSb = new StringBuilder();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 fails: for example 401 maps to UNAUTHORIZED_TOKEN, 503 to
            // SERVER_ERROR_TOKEN and 404 to UNKNOWN_ERROR_TOKEN.
            if (responseCode != 200) {
                if (responseCode == 401) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                } else if (responseCode == 502 || responseCode == 504 || responseCode == 400 || responseCode == 408
                        || responseCode == 403 || responseCode == 500 || responseCode == 503) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }
                // responseType is already set, so the Sentry report carries the mapped token.
                logSentryError(urlPath);
                urlConnection.disconnect();
                Log.d("HTML_ADVERT_RESP", urlConnection.getResponseMessage());
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // readLine strips line endings, so each line gets a newline back; the result ends
                // with one even if the body did not.
                while ((line = reader.readLine()) != null)
                    jsonSb.append(line).append("\n");
            }
            jsonResponse = jsonSb.toString();
            responseType = ApiTokenValues.SUCCESS_TOKEN;
            Log.d("HTML_ADVERT_JSON_RESP", jsonResponse);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            catchSentryError(urlPath, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            catchSentryError(urlPath, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            catchSentryError(urlPath, e);
        }

        return jsonResponse;
    }

    /**
     * Reads responseType into the report extras, so each catch block sets it before calling.
     */
    public final void catchSentryError(String urlPath, Exception e) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("url", urlPath);
        extras.put("responseType", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), e, "Reklamy", "Błąd pobierania reklam html", extras);
    }

    public final void logSentryError(String urlPath) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("url", urlPath);
        extras.put("responseType", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Reklamy", "Błąd pobierania reklam html", extras);
    }

    @Override
    public void onPostExecute(String jsonResponse) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            String html = AppUtils.calculateHtmlAdvertsLink(weakContext.get(), jsonResponse, fullAdvert);
            // Checking get() covers a WebView that was collected while the download ran.
            if (webView != null && webView.get() != null)
                webView.get().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }
}
