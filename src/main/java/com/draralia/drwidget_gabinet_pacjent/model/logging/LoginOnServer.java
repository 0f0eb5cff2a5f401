/*
 * Logs the user in on a background thread, using either a login and password or the stored refresh
 * token. It saves the returned access token, its lifetime and any new refresh token. The
 * constructor picks the mode through withPassword. doInBackground fills a form body from the
 * Urls.createProperlyLoginLink template, POSTs it, reads the JSON reply and sets responseType and
 * userType. onPostExecute then reads both on the main thread: it records a tracking event on
 * success, or shows a toast and calls LoginFragment.logOff on a handled failure. Globals.isLogging
 * is cleared in onPostExecute whatever the result.
 */
package com.draralia.drwidget_gabinet_pacjent.model.logging;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.InternalDBHelper;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;
import com.draralia.drwidget_gabinet_pacjent.utils.UserType;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Keeps the activity only through a WeakReference, so the task does not hold it alive;
 * onPostExecute checks it for null before each toast.
 */
public class LoginOnServer extends AsyncTask<String, Void, String> {
    /**
     * Stays null unless the reply carries "user_type". It is also forced to null at the
     * no-API-access check, which is the case onPostExecute detects to show noApiAccess.
     */
    public UserType userType;
    public final WeakReference<NavigateActivity> weakActivity;
    public final Globals globals;
    public ApiTokenValues responseType;
    public String login;
    public String password;
    /**
     * Chooses which login template is built and which placeholders are filled, and is written into
     * every error log as the "sposób" parameter.
     */
    public boolean withPassword;

    /**
     * Token-mode constructor: login and password stay null and are never read, because
     * withPassword is false.
     */
    public LoginOnServer(NavigateActivity activity, Globals globals) {
        this.responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.withPassword = false;
    }

    /**
     * Password-mode constructor: both values are URL-encoded into the form body later, so they
     * must be non-null.
     */
    public LoginOnServer(NavigateActivity activity, Globals globals, String login, String password) {
        this.responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.login = login;
        this.password = password;
        this.withPassword = true;
    }

    /**
     * Returns the access token on success. The early exits (no arguments, no network) and every
     * rejected reply return null, with the reason left in responseType for onPostExecute.
     */
    public String doInBackground(String... urls) {
        if (ArrayUtils.isEmpty(urls)) {
            return null;
        } else if (!Utils.isNetworkAvailable(this.weakActivity.get())) {
            this.responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        } else {

            String url = urls[0];
            Log.d("GAB_LOGIN_URL", url);

            try {
                HttpURLConnection urlConnectionLogin = (HttpURLConnection)(new URL(url)).openConnection();
                urlConnectionLogin.setDoOutput(true);
                urlConnectionLogin.setDoInput(true);
                urlConnectionLogin.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnectionLogin.setRequestMethod("POST");
                // The connect attempt and each wait for the answer give up after 8000 ms, that is 8
                // seconds.
                urlConnectionLogin.setConnectTimeout(8000);
                urlConnectionLogin.setReadTimeout(8000);
                // Redirects are not followed, so a 3xx reply reaches the status check below as a
                // non-200 code and ends as UNAUTHORIZED_TOKEN.
                urlConnectionLogin.setInstanceFollowRedirects(false);
                InternalDBHelper internalDBHelper = InternalDBHelper.getInstance(this.weakActivity.get());
                // The refresh token is read in both modes but inserted only in token mode.
                String refreshToken = internalDBHelper.getRefreshToken();
                String link;
                if (this.withPassword) {
                    link = Urls.createProperlyLoginLink(this.withPassword);
                    // Login and password are URL-encoded so characters like & or = cannot split
                    // the form body; for example, a password "a&b" is sent as "a%26b". The refresh
                    // token in the other branch is inserted as it is.
                    link = link.replace("##LOGIN##", URLEncoder.encode(this.login, "UTF-8")).replace("##PASSWORD##", URLEncoder.encode(this.password, "UTF-8"));
                } else {
                    link = Urls.createProperlyLoginLink(this.withPassword);
                    link = link.replace("##TOKEN##", refreshToken);
                }

                // Content-Length has to be the count of UTF-8 bytes, not characters: "ą" is one
                // character but two bytes.
                byte[] postData = link.getBytes(StandardCharsets.UTF_8);
                int postDataLength = postData.length;
                urlConnectionLogin.setRequestProperty("charset", "utf-8");
                urlConnectionLogin.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnectionLogin.setUseCaches(false);
                DataOutputStream wr = null;

                // A failed write is only reported; the response is still read below.
                try {
                    wr = new DataOutputStream(urlConnectionLogin.getOutputStream());
                    wr.write(postData);
                } catch (Exception e) {
                    if (wr != null) {
                        wr.close();
                    }

                    this.logSentryError(url, urlConnectionLogin, e);
                }

                String resAccessToken = null;
                try {
                    StringBuilder response = new StringBuilder();
                    // Reading the status sends the request if the write above did not already, and
                    // a connection failure surfaces here as an exception caught below.
                    int statusCode = urlConnectionLogin.getResponseCode();
                    // Every non-200 status, including 5xx, ends with UNAUTHORIZED_TOKEN and null.
                    // onPostExecute therefore shows badLoginOrPassword and logs off.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        Log.d("GAB_LOGIN_RESP", String.format("%d: %s", urlConnectionLogin.getResponseCode(), urlConnectionLogin.getResponseMessage()));
                        if (statusCode == HttpURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT || statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR || statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                            this.responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                            this.logSentryError(url, urlConnectionLogin);
                            return null;
                        }

                        this.responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                        this.logSentryError(url, urlConnectionLogin);
                        Log.d("GAB_LOGIN_RESP", urlConnectionLogin.getResponseMessage());
                        return null;
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnectionLogin.getInputStream(), StandardCharsets.UTF_8));

                        String line;
                        while((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }

                        reader.close();
                        // An HTML page in a 200 reply is recognised by the "DOCTYPE html" text and
                        // treated as a server error without trying to parse JSON.
                        if (response.toString().contains("DOCTYPE html")) {
                            this.responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                            Log.d("GAB_LOGIN_JSON_RESP", response.toString());
                            return null;
                        } else {
                            JSONObject json = new JSONObject(response.toString());
                            // All four conditions must hold for this case: "status" present and
                            // false, and "message" present and equal to the app's
                            // no_api_access_error string. Any other reply goes on to read the
                            // token fields.
                            if (json.has("status") && !CommonUtils.getBoolean(this.weakActivity.get(), url, json, "status") && json.has("message") && CommonUtils.getString(this.weakActivity.get(), url, json, "message").equals(this.weakActivity.get().getString(R.string.no_api_access_error))) {
                                this.responseType = ApiTokenValues.SPECIAL_ERROR;
                                this.userType = null;
                                return null;
                            } else {
                                resAccessToken = CommonUtils.getString(this.weakActivity.get(), url, json, "access_token");
                                // The token is stored in globals before the user type is checked,
                                // so it is also set for accounts that are rejected further down.
                                this.globals.setToken(resAccessToken);
                                long expiresInSeconds = CommonUtils.getLong(this.weakActivity.get(), url, json, "expires_in");
                                if (json.has("user_type")) {
                                    this.userType = UserType.getUserTypeByName(CommonUtils.getString(this.weakActivity.get(), url, json, "user_type"));
                                }

                                // expires_in is passed through unchanged, as a number of seconds.
                                this.globals.setLoginDuration(expiresInSeconds);
                                String refreshTokenFromResp = CommonUtils.getString(this.weakActivity.get(), url, json, "refresh_token");
                                // An empty refresh_token keeps the refresh token already stored in
                                // the database.
                                if (!refreshTokenFromResp.isEmpty()) {
                                    InternalDBHelper.getInstance(this.weakActivity.get()).putRefershToken(refreshTokenFromResp);
                                }

                                // Success needs user_type to be missing or to resolve to PATIENT.
                                // Any other type gives SPECIAL_ERROR with userType non-null, so
                                // onPostExecute shows user_is_not_supported_info.
                                if (this.userType == UserType.PATIENT || !json.has("user_type")) {
                                    this.responseType = ApiTokenValues.SUCCESS_TOKEN;
                                    return resAccessToken;
                                } else {
                                    this.responseType = ApiTokenValues.SPECIAL_ERROR;
                                    return null;
                                }
                            }
                        }
                    }
                } catch (UnknownHostException | ConnectException e) {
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

                // Reached only after one of the inner catches, and returns whatever token had been
                // read before the failure, which may be null.
                return resAccessToken;
            } catch (UnknownHostException | ConnectException e) {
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

            return null;
        }
    }

    /**
     * Exception overload. It records the url as given, the current responseType name, and whether
     * the password or the token was used.
     */
    public final void logSentryError(String url, Exception e) {
        HashMap<String, String> params = new HashMap();
        if (url != null) {
            params.put("url", url);
        }

        params.put("typ odpowiedzi", this.responseType.name());
        params.put("sposób", this.withPassword ? "hasło" : "token");
        SentryUtils.logSentryHttpError(this.weakActivity.get(), e, "Logowanie", "Błąd podczas logowania", params);
    }

    /**
     * Used when writing the body fails. It adds the status code and message to the exception
     * report, and because it calls getResponseCode itself, an exception there propagates to the
     * outer catches.
     */
    public final void logSentryError(String url, HttpURLConnection urlConnection, Exception e) throws Exception {
        HashMap<String, String> params = new HashMap();
        if (url != null) {
            params.put("url", url);
        }

        params.put("typ odpowiedzi", this.responseType.name());
        params.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        params.put("Treść błędu", urlConnection.getResponseMessage());
        params.put("sposób", this.withPassword ? "hasło" : "token");

        SentryUtils.logSentryHttpError(this.weakActivity.get(), e, "Logowanie", "Błąd podczas logowania", params);
    }

    /**
     * Status-only overload for non-200 replies, sending the responseType name in place of an
     * exception.
     */
    public final void logSentryError(String url, HttpURLConnection urlConnection) throws Exception {
        HashMap<String, String> params = new HashMap();
        if (url != null) {
            params.put("url", url);
        }

        params.put("typ odpowiedzi", this.responseType.name());
        params.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        params.put("Treść błędu", urlConnection.getResponseMessage());
        params.put("sposób", this.withPassword ? "hasło" : "token");
        SentryUtils.logSentryHttpError(this.weakActivity.get(), this.responseType.name(), "Logowanie", "Błąd podczas logowania", params);
    }

    /**
     * isLogging is cleared first so it resets for every outcome. UNKNOWN_ERROR_TOKEN matches none
     * of the branches below, so it shows no toast and does not call logOff.
     */
    public void onPostExecute(String accessToken) {
        this.globals.isLogging = false;
        if (this.responseType == ApiTokenValues.SUCCESS_TOKEN) {
            TrackingApplication.trackerEvent("Logowanie", "Logowanie");
        } else if (this.responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            if (this.weakActivity.get() != null) {
                Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.badLoginOrPassword), Toast.LENGTH_LONG);
            }

            LoginFragment.logOff(this.globals);
        } else if (this.responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            if (this.weakActivity.get() != null) {
                Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_LONG);
            }

            LoginFragment.logOff(this.globals);
        } else if (this.responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            if (this.weakActivity.get() != null) {
                Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.connection_refused), Toast.LENGTH_LONG);
            }

            LoginFragment.logOff(this.globals);
        } else if (this.responseType == ApiTokenValues.SPECIAL_ERROR) {
            // Under SPECIAL_ERROR, a null userType marks the no-API-access reply, and a
            // non-patient type gets user_is_not_supported_info.
            if (this.userType == null) {
                if (this.weakActivity.get() != null) {
                    Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.noApiAccess), Toast.LENGTH_LONG);
                }
            } else if (this.userType == UserType.PATIENT) {
                if (this.weakActivity.get() != null) {
                    Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.user_is_patient_info), Toast.LENGTH_LONG);
                }
            } else if (this.weakActivity.get() != null) {
                Utils.showToast(this.weakActivity.get(), this.weakActivity.get().getString(R.string.user_is_not_supported_info), Toast.LENGTH_LONG);
            }

            LoginFragment.logOff(this.globals);
        }

    }
}
