/*
 * Fetches visits over an HTTP GET in the background and rebuilds the shared planned or historical
 * visit list in Globals, chosen by the actual flag. doInBackground clears the chosen list, parses
 * the "results" array into Visit objects, keeps only those whose department is found in
 * globals.departments, and records the outcome in responseType. onPostExecute then reads
 * responseType to show a toast, clear the list on 403, or hand the list to globals.visitAdapter.
 * It then dismisses the progress dialog and stops the optional SwipeRefreshLayout.
 * onProgressUpdate raises the dialog's maximum to the response's "count" value once that value is
 * known.
 */
package com.draralia.drwidget_gabinet_pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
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

public class GetVisits extends AsyncTask<String, Integer, String[]> {
	
	/**
	 * Supplies the visit lists, departments, logged user and adapter, which this task reads and
	 * writes on both the background and the UI thread.
	 */
	public final Globals globals;
	
	public final WeakReference<Context> weakContext;
	/**
	 * Null when the three-argument constructor is used; onPostExecute checks both the reference
	 * and its target before stopping the refresh animation.
	 */
	public final WeakReference<SwipeRefreshLayout> swipeRefreshLayout;
	
	public DoctorProgressBarDialog progressDialog;
	
	/**
	 * Starts as UNKNOWN_ERROR_TOKEN, so when the task skips the request for lack of a URL or a
	 * logged user, onPostExecute shows the unknown-error toast.
	 */
	public ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
	/**
	 * Filled from the response's "count" only while still null; onProgressUpdate uses it as the
	 * dialog maximum.
	 */
	public Integer totalCount = null;
	public boolean actual;
	/**
	 * @param context activity
	 * @param globals global objects
	 * @param actual current tab actual - true, historical false
	 */
	public GetVisits(Context context, Globals globals, boolean actual) {
		this.weakContext = new WeakReference<>(context);
		this.globals = globals;
		this.actual = actual;
		this.swipeRefreshLayout = null;
	}
	
	public GetVisits(Context context, Globals globals, SwipeRefreshLayout swipeRefreshLayout, boolean actual) {
		this.weakContext = new WeakReference<>(context);
		this.globals = globals;
		this.swipeRefreshLayout = new WeakReference<>(swipeRefreshLayout);
		this.actual = actual;
	}
	
	@Override
	public String[] doInBackground(String... params) {
		// Without a URL or a logged user nothing is requested and the lists are left as they are.
		if (!ArrayUtils.isEmpty(params) && globals.loggedUser != null) {
			// wymagana autoryzacja
			if (!Utils.isNetworkAvailable(weakContext.get())) {
				responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
				// Returning here skips the clearing below, so the previous list stays in place
				// while the toast says that not all visits were fetched.
				return null;
			}
			
			int i = 0;
			String urlToCall = params[i++];
			
			Log.d("GET_VISIT_DAY_URL", urlToCall);
			if (actual) {
				// Cleared before the request, so any failure afterwards leaves this tab's list
				// empty, or only partly filled if parsing stops midway.
				globals.plannedVisits.clear();
			}
			else {
				globals.historicalVisits.clear();
			}
			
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
						
						// Set before parsing, so a parse failure is turned into
						// UNKNOWN_ERROR_TOKEN by the catch-all handler, and onPostExecute skips
						// its success branch and leaves the adapter's data as it was.
						responseType = ApiTokenValues.SUCCESS_TOKEN;
						
						JSONObject jsonObject = new JSONObject(jsonRespString);
						Log.d("GET_VISIT_DAY_JSON_RESP", jsonObject.toString());

						JSONArray jsonArray = jsonObject.getJSONArray("results");
						int dataSetCount = 0;
						
						if (totalCount == null) {
							// For example, a response with "count" 25 and 10 results sets the
							// maximum to 25, while the published progress only goes from 0 to 9.
							totalCount = CommonUtils.getInt(weakContext.get(), urlToCall, jsonObject, "count");
                        }
						
						for (int j = 0; j < jsonArray.length(); j++) {
							publishProgress(dataSetCount);
							
							JSONObject objectJson = jsonArray.getJSONObject(j);

							Visit visit = CommonUtils.createVisitFromJson(weakContext.get(), urlToCall, objectJson);

							// Visits whose departmentId is not a key of globals.departments are
							// dropped but still counted in dataSetCount, so progress advances for
							// them too.
							if (globals.departments.get(visit.departmentId) != null) {
								visit.actual = actual;

								if (actual) {
									globals.plannedVisits.add(visit);
								} else {
									globals.historicalVisits.add(visit);
								}
							} else {
								Log.d("UNACTUAL_DEPARTMENT", String.valueOf(visit.departmentId));
							}

							dataSetCount++;
						}
					} else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
						responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
						logSentryError(urlToCall, connection, sb);
					} else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
						// Unlike GetSpecOrDepart, 403 gets its own token here, which makes
						// onPostExecute clear the list and show the unavailable-feature dialog.
						responseType = ApiTokenValues.FORBIDDEN_TOKEN;
						logSentryError(urlToCall, connection, sb);
					} else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY
							|| HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT
							|| (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
							|| HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR // HTTP 500
							|| HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
						responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
						logSentryError(urlToCall, connection, sb);
					} else {
						responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
						logSentryError(urlToCall, connection, sb);
					}

					connection.disconnect();
					
					Log.d("GET_VISIT_DAY_RESP", connection.getResponseMessage());
				} catch (UnknownHostException e) {
					// Must stay ahead of the IOException handler, which would otherwise report a
					// lost host as a server error.
					e.printStackTrace();
					responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
					logSentryError(urlToCall, e);
				} catch (IOException e) {
					// Also reached when logSentryError fails to reread the response code.
					e.printStackTrace();
					responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
					logSentryError(urlToCall, e);
				} catch (Exception e) {
					e.printStackTrace();
					// JSON errors, such as a missing "results" array, end here.
					responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
					logSentryError(urlToCall, e);
				}
			}
			else {
				responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
			}
		}
		
		// Always returns null; the fetched visits reach the screen through globals, not through
		// the result.
		return null;
	}
	
	@Override
	public void onPostExecute(String[] response) {		
		// Each failure token has its own message; UNAUTHORIZED_TOKEN gets no toast and leaves the
		// adapter unchanged.
		if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_not_all_visits_get), Toast.LENGTH_LONG).show();
		}
		else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.connection_refused_not_all_visits_get), Toast.LENGTH_LONG).show();
		}
		else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
			Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknown_error_not_all_visits_get), Toast.LENGTH_LONG).show();
		}
		else if (responseType == ApiTokenValues.FORBIDDEN_TOKEN) {
			// W razie 403 (Forbidden) czyścimy listę oraz wyświetlamy okno z informacją iż, funkcjonalność niedostępna
			VisitAdapter visitAdapter = globals.visitAdapter;
			
			// Clearing again on the UI thread and passing the list back to the adapter puts the
			// empty state on screen.
			if (visitAdapter != null) {
				if (actual) {
					globals.plannedVisits.clear();
					visitAdapter.setData(globals.plannedVisits);
				}
				else {
					globals.historicalVisits.clear();
					visitAdapter.setData(globals.historicalVisits);
				}
				
				visitAdapter.notifyDataSetChanged();
			}
			
			// Wyświetlenie okna informującego o niedostępności funkcjonalności dla danego użytkownika
			CommonUtils.funcionalityNotAvailableDialog((Activity) weakContext.get());
		}
		else if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
			// globals.visitAdapter is a single adapter, so it is pointed at the list that matches
			// this task's actual flag.
			VisitAdapter visitAdapter = globals.visitAdapter;
			
			if (visitAdapter != null) {
				if (actual) {
					visitAdapter.setData(globals.plannedVisits);
				}
				else {
					visitAdapter.setData(globals.historicalVisits);
				}
				
				visitAdapter.notifyDataSetChanged();
			}
		}
		
		// Dismissed for every outcome, including the early returns, since onPreExecute always
		// shows it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (swipeRefreshLayout != null && swipeRefreshLayout.get() != null) {
			swipeRefreshLayout.get().setRefreshing(false);
		}
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Show Progress Dialog
		progressDialog = new DoctorProgressBarDialog(weakContext.get());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Determinate with a maximum of 1 until onProgressUpdate learns totalCount.
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle(weakContext.get().getString(R.string.wait));
		progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setMax(1);
		// Shown without the isFinishing check that GetSpecOrDepart applies.
		progressDialog.show();
	}
	
	@Override
	public void onProgressUpdate(Integer... values) {
		// With a count of 25, the first update sets progress 0 while the maximum is still 1, so
		// the message stays on connecting, and then raises the maximum to 25. From the second
		// update on, the maximum exceeds 1 and the message becomes getting_visits. With a count of
		// 0 or 1, the message never changes.
		progressDialog.setProgress(values[0]);
		
		if (progressDialog.getMax() > 1) {
			progressDialog.setMessage(weakContext.get().getString(R.string.getting_visits));
		}
		
		if (totalCount != null) {
			progressDialog.setMax(totalCount);
		}
	}
	
	/**
	 * As in GetSpecOrDepart, the status and message are reread from the connection and may throw
	 * IOException, and sb is empty on the non-200 branches that call this.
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
                "Wizyty", "Błąd pobierania zaplanowanych wizyt", extras);
    }

    /**
     * Adds only the URL and the response type already set by the calling handler.
     */
    public final void logSentryError(String url, Exception e) {
        HashMap<String, String> extras = new HashMap<>();

        if (url != null)
            extras.put("url", Urls.hideToken(url));
        extras.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(),
                e, "Wizyty", "Błąd pobierania zaplanowanych wizyt", extras);
    }
}
