/*
 * Sends a PATCH request carrying the user's telephone and email as a JSON body, off the main
 * thread, and turns the reply into a LoggedUser stored in Globals. The constructor captures the
 * two values, and the task is executed with the endpoint URL as its first argument. doInBackground
 * does the network work and records the outcome in responseType. onPostExecute reads responseType
 * on the UI thread to choose between a debug log line and an error toast. Both logSentryError
 * overloads read responseType as well, and every call site sets it before calling them.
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
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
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
 * AsyncTask typed as String inputs (only params[0], the URL, is read), no progress updates, and a
 * LoggedUser result that is handed to onPostExecute.
 */
public class EditActualLoggedUser extends AsyncTask<String, Void, LoggedUser> {

    /**
     * Sent as the "telephone" and "email" fields of the request body, and set once by the
     * constructor.
     */
    public String telephone, email;
    /**
     * Held weakly so a pending task does not keep its Context alive; get() can return null, which
     * onPostExecute checks before each toast.
     */
    public final WeakReference<Context> weakContext;
    /**
     * Outcome of the run. It starts as UNKNOWN_ERROR_TOKEN, so an empty params array, which
     * returns before changing it, ends in the unknown-error toast.
     */
    public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Shared holder of the current LoggedUser: written after a successful reply and read back as
     * the result when the request fails.
     */
    public final Globals globals;

    public EditActualLoggedUser(final Context context, final Globals globals, final String telephone, final String email){
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.telephone = telephone;
        this.email = email;
    }

    @Override
    public void onPostExecute(LoggedUser user) {
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d("EDIT_LOGGED", String.format("%s %s", user.getName(), user.getSurname()));
        }
        else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.no_connection_edit_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.connection_refused_edit_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        } else {
            Context context = weakContext.get();
            if (context != null) {
                String text = context.getString(R.string.unknown_error_edit_user);
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public LoggedUser doInBackground(String... params) {

        if (ArrayUtils.isEmpty(params)) {
            return null;
        }

        // Stops early with NO_INTERNET_CONNECTION, so onPostExecute shows the no-connection toast
        // and no request is attempted.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        final String url = params[0];
        Log.d("EDIT_LOGGED_URL", url);

        HttpURLConnection conn = null;
        try {
            URL serviceUrl = new URL(url);
            conn = (HttpURLConnection) serviceUrl.openConnection();

            // Method and headers have to be set before connect(), because HttpURLConnection
            // rejects header changes once connected; the body is written afterwards through
            // getOutputStream().
            conn.setRequestMethod("PATCH");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.connect();

            // org.json removes a key when put is given null, so a null telephone or email is left
            // out of the body rather than sent as a JSON null.
            JSONObject params_json = new JSONObject();
            params_json.put("telephone", telephone);
            params_json.put("email", email);

            Log.d("EDIT_LOGGED_PARAMS", params_json.toString());
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // writeBytes writes only the low eight bits of each char, so the bytes sent match the
            // JSON text only for characters below 256.
            os.writeBytes(params_json.toString());
            os.flush();
            os.close();

            // Filled only on the 200 path; on error codes it is still empty when passed to
            // logSentryError, so the "info" entry is an empty string.
            final StringBuilder response = new StringBuilder();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

                String output;
                // readLine strips line terminators, so each line gets a "\n" appended again; a
                // reply without a final newline gains one, which the JSON parser ignores.
                while ((output = br.readLine()) != null) {
                    response.append(output).append("\n");
                }
                br.close();
                final String responseBody = response.toString();

                Log.d("EDIT_LOGGED", responseBody);
                // Set before parsing. If the JSON constructor or any read below throws, the
                // generic catch replaces the token with UNKNOWN_ERROR_TOKEN and the method returns
                // the user previously held in globals.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                final JSONObject json = new JSONObject(responseBody);
                Log.d("EDIT_LOGGED_JSON_RESP", json.toString());

                LoggedUser loggedUser = new LoggedUser();

                // Each field is read through a CommonUtils helper given the context, URL, parsed
                // object and key; only the values passed to setters end up on loggedUser.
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

                // JSONObject.get throws when "teryt" is absent, which lands in the generic catch.
                // A value that is present but is JSON null or not an Integer fails instanceof and
                // is skipped.
                if (json.get("teryt") instanceof Integer) {
                    final int teryt = CommonUtils.getInt(weakContext.get(), url, json, "teryt");
                }

                // Stored in globals before returning, so the error paths of any later run return
                // this edited user.
                globals.setLoggedUser(loggedUser);
                return loggedUser;
            } else {
                // Only non-200 replies reach this branch. HTTP_OK is the sole success code, so a
                // 201 or 204 reply also lands in the unknown-error branch below.
                boolean isBadGateWay = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY    // 502
                        || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;          //504

                boolean isClientError = responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                        || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;

                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(url, conn, response);
                } else if (isBadGateWay || isClientError || responseCode == HttpURLConnection.HTTP_FORBIDDEN
                        || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || responseCode == HttpURLConnection.HTTP_UNAVAILABLE){
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, conn, response);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, conn, response);
                }
                conn.disconnect();
                Log.d("EDIT_LOGGED_RESP", conn.getResponseMessage());
                // Returns the user held in globals rather than null, so the caller still receives
                // the last known user alongside the error token.
                return globals.getLoggedUser();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        }catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        }
        return globals.getLoggedUser();
    }

    /**
     * Reports a thrown exception together with the URL, passed through Urls.hideToken, and the
     * current responseType name.
     */
    public final void logSentryError(String url, Exception exception) {
        HashMap<String, String> info = new HashMap<>();
        if (url != null)
            info.put("url", Urls.hideToken(url));
        info.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(),
                exception,
                "Użytkownik",
                "Błąd edycji danych użytkownika",
                info);
    }

    /**
     * Reports an HTTP error reply by adding the status code, status message and collected body to
     * the map. getResponseCode and getResponseMessage can throw IOException; that exception
     * propagates into doInBackground's IOException catch, which changes responseType to
     * SERVER_ERROR_TOKEN.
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
                "Błąd edycji danych użytkownika",
                info);
    }
}
