/*
 * Downloads a JSON array of objects over an HTTP GET on a background thread and turns it into a
 * SparseArray that maps each object's integer "id" to its "name" wrapped in a ParcelableString.
 * doInBackground records the outcome in responseType from the HTTP status or from the exception
 * caught. onPostExecute reads that field afterwards to decide whether to show an error toast.
 * onPreExecute builds and shows the progress dialog that onProgressUpdate updates and
 * onPostExecute dismisses. Failures are reported to Sentry through the two logSentryError
 * overloads.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class GetSpecOrDepart extends AsyncTask<String, Integer, Object> {
	
	public DoctorProgressBarDialog progressDialog;
	/**
	 * Held weakly, yet every UI callback dereferences it without a null check, so these callbacks
	 * need the context to still exist when they run.
	 */
	public final WeakReference<Context> weakContext;
	
	/**
	 * Starts as UNKNOWN_ERROR_TOKEN, so a call with no URL argument, which never changes it, still
	 * ends in the generic error toast.
	 */
	public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

	public GetSpecOrDepart(Context context) {
		this.weakContext = new WeakReference<>(context);
	}
	
	@Override
	public Object doInBackground(String... params) {
		// Stays null when no URL is given; with a URL it becomes a map even when the network is
		// down, so the caller gets an empty map there rather than null.
		SparseArray resultMap = null;
		
		if (!ArrayUtils.isEmpty((String[]) params)) {
			int i = 0;
			// Only the first parameter is used as the address; any further ones are ignored.
			String urlToCall = params[i++];
			Log.d("GET_SPECS_URL", urlToCall);
			resultMap = new SparseArray<>();

			if (Utils.isNetworkAvailable(weakContext.get())) {
				try {
					URL url = new URL(urlToCall);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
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

						String jsonRespString = sb.toString();

						// Set before parsing: if parsing throws, the catch-all handler below
						// overwrites it with UNKNOWN_ERROR_TOKEN, and entries added before the
						// throw stay in the returned map.
						responseType = ApiTokenValues.SUCCESS_TOKEN;

						JSONArray jsonArray = new JSONArray(jsonRespString);
						Log.d("GET_SPECS_JSON_RESP", jsonArray.toString());

						int dataSetCount = 0;

						for (int j = 0; j < jsonArray.length(); j++) {
							// Reports how many entries were stored before the current one, so the
							// first update carries 0.
							publishProgress(new Integer[]{dataSetCount});

							JSONObject objectJson = jsonArray.getJSONObject(j);
							int id = CommonUtils.getInt(weakContext.get(), urlToCall, objectJson, "id");
							String name = CommonUtils.getString(weakContext.get(), urlToCall, objectJson, "name");

							// SparseArray.put replaces an existing key, so for duplicate ids the
							// last name in the array wins.
							resultMap.put(id, new ParcelableString(name));
							dataSetCount++;
						}
					} else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
						responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
						logSentryError(urlToCall, connection, sb);
					} else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY
							|| HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
							|| (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
							|| HttpResult == HttpURLConnection.HTTP_FORBIDDEN
							|| HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR // HTTP 500
							|| HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
						// Here 403 counts as a server error, whereas GetVisits gives it its own
						// token.
						responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
						logSentryError(urlToCall, connection, sb);
					} else {
						responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
						logSentryError(urlToCall, connection, sb);
					}

					connection.disconnect();

					Log.d("GET_SPECS_RESP", connection.getResponseMessage());
				} catch (UnknownHostException e) {
					// UnknownHostException is an IOException, so it must be caught first to be
					// reported as a lost connection rather than a server error.
					e.printStackTrace();
					responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
					logSentryError(urlToCall, e);
				} catch (IOException e) {
					e.printStackTrace();
					// Also reached when logSentryError throws while rereading the response code,
					// which replaces the status-based value set just before.
					responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
					logSentryError(urlToCall, e);
				} catch (Exception e) {
					e.printStackTrace();
					// JSON parsing failures end here, since JSONException is not an IOException.
					responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
					logSentryError(urlToCall, e);
				}
			}
			else {
				responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
			}
		}
		
		return resultMap;
	}
	
	@Override
	public void onPostExecute(Object result) {
				
		// NO_INTERNET_CONNECTION, SERVER_ERROR_TOKEN and UNKNOWN_ERROR_TOKEN show the same
		// message, while success and UNAUTHORIZED_TOKEN show none; the result object is not used
		// here.
		if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
		}
		else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
		}
		else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_LONG).show();
		}
				
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		progressDialog = new DoctorProgressBarDialog(weakContext.get());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		// Maximum is never raised later, unlike in GetVisits.
		progressDialog.setMax(1);

		// The cast requires the context to be an Activity; the dialog is built in every case but
		// shown only while that activity isn't finishing, and onPostExecute dismisses it either
		// way.
		if (!((Activity) weakContext.get()).isFinishing()) {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}
	
	@Override
	public void onProgressUpdate(Integer... values) {
		// Runs on the UI thread for each publishProgress call, and each call sets the message to
		// the same string resource again.
		progressDialog.setProgress(values[0]);
		progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
	}

	/**
	 * Rereads the status code and message from the connection, which can throw IOException; the
	 * info entry holds what sb contains, and on the non-200 branches that call this nothing has
	 * been read into it.
	 */
	public final void logSentryError(String url, HttpURLConnection connection, StringBuilder sb) throws IOException {
		HashMap<String, String> extras = new HashMap<>();

		if (url != null)
			extras.put("url", Urls.hideToken(url));
		extras.put("Kod błędu", String.valueOf(connection.getResponseCode()));
		extras.put("Treść błędu", connection.getResponseMessage());
		extras.put("info", sb.toString());
		extras.put("typ odpowiedzi", responseType.name());

		SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(),
				"Wizyty", "Błąd pobierania specjalizacji lub departamentu", extras);
	}

	/**
	 * Called from the exception handlers, where no response is available, so only the URL and the
	 * response type already set by the handler are added.
	 */
	public final void logSentryError(String url, Exception e) {
		HashMap<String, String> extras = new HashMap<>();

		if (url != null)
			extras.put("url", Urls.hideToken(url));
		extras.put("typ odpowiedzi", responseType.name());

		SentryUtils.logSentryHttpError(weakContext.get(),
				e, "Wizyty", "Błąd pobierania specjalizacji lub departamentu", extras);
	}
}
