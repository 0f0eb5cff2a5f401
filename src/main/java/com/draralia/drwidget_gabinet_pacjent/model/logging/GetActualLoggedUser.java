/*
 * Fetches the current user's profile with a GET request off the main thread and stores the parsed
 * LoggedUser in Globals. The task is executed with the endpoint URL as its first argument.
 * doInBackground records the outcome in responseType. onPostExecute reads it on the UI thread and
 * either logs the user, shows an error toast, or logs the user off through LoginFragment. The
 * log-off happens when the server reports lost API access or the reply lacks "fully_registered".
 * Both logSentryError overloads also read responseType, and each call site sets it first.
 */
package com.draralia.drwidget_gabinet_pacjent.model.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.LoggedUser;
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
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * AsyncTask whose only input is the URL in params[0]; it reports no progress and delivers a
 * LoggedUser, or null, to onPostExecute.
 */
public class GetActualLoggedUser extends AsyncTask<String, Void, LoggedUser> {

    /**
     * Held weakly so the task does not keep its Context alive; onPostExecute checks for null
     * before each toast.
     */
    public final WeakReference<Context> weakContext;
    /**
     * Shared holder of the current user: written on a full profile reply, read as the result after
     * exceptions, and passed to LoginFragment.logOff on SPECIAL_ERROR.
     */
    public final Globals globals;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so an empty params array, which returns without changing it,
     * ends in the unknown-error toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetActualLoggedUser(final Context context, final Globals globals){
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
    }

    @Override
    public void onPostExecute(LoggedUser user) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d("GET_LOGGED_USER", String.format("%s %s", user.getName(), user.getSurname()));
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.no_connection_logged_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.connection_refused_logged_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR){
            LoginFragment.logOff(globals);
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.noApiAccess);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        } else {
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.unknown_error_logged_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public LoggedUser doInBackground(String... params) {

        if (ArrayUtils.isEmpty(params)) {
            return null;
        }

        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        final String url = params[0];
        Log.d("GET_LOGGED_USER_URL", url);

        HttpURLConnection conn = null;
        try {
            URL serviceUrl = new URL(url);
            conn = (HttpURLConnection) serviceUrl.openConnection();

            // All headers and the method are set before connect(), after which HttpURLConnection
            // no longer accepts changes to them; no body is sent.
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept","application/json");
            conn.setRequestMethod("GET");
            conn.connect();

            // Filled only on the 200 path, so the error-path Sentry report carries an empty "info"
            // entry.
            final StringBuilder response = new StringBuilder();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                String output;
                // readLine strips line terminators, so a "\n" is appended after each line; the
                // extra whitespace does not affect JSON parsing.
                while ((output = br.readLine()) != null) {
                    response.append(output).append("\n");
                }
                br.close();
                final String responseBody = response.toString();

                Log.d("GET_LOGGED_USER", responseBody);
                // If the body is not valid JSON, this throws and the generic catch sets
                // UNKNOWN_ERROR_TOKEN.
                final JSONObject json = new JSONObject(responseBody);
                Log.d("GET_LOG_USER_JSON_RESP", json.toString());

                // A reply can carry a status flag instead of profile data. Only a false status
                // whose message equals the no_api_access_error text, obtained from globals, is
                // treated as lost API access; any other status reply falls through to the check
                // below.
                if (json.has("status")) {
                    final boolean statusOk = CommonUtils.getBoolean(weakContext.get(), url, json, "status");
                    if (!statusOk && CommonUtils.getString(weakContext.get(), url, json, "message")
                            .equals(globals.getString(R.string.no_api_access_error))){
                        responseType = ApiTokenValues.SPECIAL_ERROR;
                        return null;
                    }
                }

                // A body without "fully_registered" is not treated as a profile and also yields
                // SPECIAL_ERROR, so onPostExecute logs the user off. For example, {"status":
                // false, "message": "other"} passes the check above and stops here.
                if (!json.has("fully_registered")) {
                    responseType = ApiTokenValues.SPECIAL_ERROR;
                    return null;
                } else {
                    LoggedUser loggedUser = new LoggedUser();

                    // Each field is read through a CommonUtils helper given the context, URL,
                    // parsed object and key; only the values passed to setters end up on
                    // loggedUser.
                    loggedUser.setId(CommonUtils.getInt(weakContext.get(), url, json, "id"));
                    final boolean isFullyRegister = CommonUtils.getBoolean(weakContext.get(), url, json, "fully_registered");
                    loggedUser.setResidenceAddress(CommonUtils.createAddressFromJson(weakContext.get(), url, json, "residence_address"));
                    loggedUser.setRegistrationAddress(CommonUtils.createAddressFromJson(weakContext.get(), url, json, "registration_address"));
                    final String supervisor = CommonUtils.getString(weakContext.get(), url, json, "supervisor");
                    loggedUser.setPesel(CommonUtils.getString(weakContext.get(), url, json, "pesel"));
                    final boolean isRefugee = CommonUtils.getBoolean(weakContext.get(), url, json, "is_refugee");
                    final String identityNum = CommonUtils.getString(weakContext.get(), url, json, "identity_num");
                    final String cardId = CommonUtils.getString(weakContext.get(), url, json, "card_id");
                    final boolean isActive = CommonUtils.getBoolean(weakContext.get(), url, json, "active");

                    loggedUser.setName(CommonUtils.getString(weakContext.get(), url, json, "name"));
                    final String secondName = CommonUtils.getString(weakContext.get(), url, json, "second_name");
                    loggedUser.setSurname(CommonUtils.getString(weakContext.get(), url, json, "surname"));
                    final String maidenName = CommonUtils.getString(weakContext.get(), url, json, "maiden_name");
                    loggedUser.setDateOfBirth(CommonUtils.getString(weakContext.get(), url, json, "date_of_birth"));
                    final String sex = CommonUtils.getString(weakContext.get(), url, json, "sex");
                    loggedUser.setTelephone(CommonUtils.getString(weakContext.get(), url, json, "telephone"));
                    loggedUser.setEmail(CommonUtils.getString(weakContext.get(), url, json, "email"));

                    final boolean notificationEmail = CommonUtils.getBoolean(weakContext.get(), url, json, "notification_email");
                    final boolean notificationSms = CommonUtils.getBoolean(weakContext.get(), url, json, "notification_sms");
                    final String nfz = CommonUtils.getString(weakContext.get(), url, json, "nfz");
                    final String rights = CommonUtils.getString(weakContext.get(), url, json, "rights");
                    final String employerName = CommonUtils.getString(weakContext.get(), url, json, "employer_name");
                    final String employerNIP = CommonUtils.getString(weakContext.get(), url, json, "employer_nip");
                    loggedUser.setFacility(CommonUtils.getInt(weakContext.get(), url, json, "facility"));
                    final int user = CommonUtils.getInt(weakContext.get(), url, json, "user");
                    final int employerAddress = CommonUtils.getInt(weakContext.get(), url, json, "employer_address");

                    // Reads teryt only when the key exists and is not JSON null, so a missing or
                    // null teryt is skipped instead of reaching the integer read.
                    if (json.has("teryt") && !json.isNull("teryt")) {
                        final int teryt = CommonUtils.getInt(weakContext.get(), url, json, "teryt");
                    }

                    // Globals is updated before the token becomes SUCCESS_TOKEN, and this is the
                    // only place that token is set, so onPostExecute's success branch receives a
                    // non-null user.
                    globals.setLoggedUser(loggedUser);
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                    return loggedUser;
                }
            } else {
                // Only non-200 replies reach this branch; because HTTP_OK is the sole success
                // code, a 201 or 204 reply also ends in the unknown-error branch.
                boolean isBadGateWay = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY    // 502
                        || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;          //504

                boolean isClientError = responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;

                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(url, conn, response);
                } else if (isBadGateWay || isClientError || responseCode == HttpURLConnection.HTTP_FORBIDDEN
                        || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, conn, response);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, conn, response);
                }
                conn.disconnect();
                Log.d("GET_LOGGED_USER_RESP", conn.getResponseMessage());
                // Error replies return null, while the exception paths below fall back to the user
                // held in globals.
                return null;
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
        return globals.getLoggedUser();
    }

    /**
     * Reports a thrown exception with the URL, passed through Urls.hideToken, and the current
     * responseType name; every caller sets responseType just before calling.
     */
    public final void logSentryError(String url, Exception exception) {
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", Urls.hideToken(url));
        info.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(),
                exception,
                "Użytkownik",
                "Błąd pobierania danych użytkownika",
                info);
    }

    /**
     * Reports an HTTP error reply with its status code, status message and collected body. Reading
     * the code or message can throw IOException, which propagates into doInBackground's
     * IOException catch and replaces responseType with SERVER_ERROR_TOKEN.
     */
    public final void logSentryError(String url, HttpURLConnection conn, StringBuilder response) throws IOException {
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", Urls.hideToken(url));
        info.put("Kod błędu", String.valueOf(conn.getResponseCode()));
        info.put("Treść błędu", conn.getResponseMessage());
        info.put("info", response.toString());
        info.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(),
                responseType.name(),
                "Użytkownik",
                "Błąd pobierania danych użytkownika",
                info);
    }
}
