/*
 * Handles the login button in several steps. After a 5-second click guard and a blank-field check,
 * it runs a chain of server tasks, waiting for each one for up to 10 seconds: first a token from
 * the token endpoint, then the logged user, then the facility's departments and the patient portal
 * permissions. Results go into the Globals object shared through the fragment, where the token and
 * the isLogging flag decide what later clicks do. A countdown timer of loginDuration seconds calls
 * logOff when it finishes, and MainActivity starts whenever a valid token is present at the end.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.entity.Department;
import com.draralia.drwidget_gabinet_pacjent.entity.LoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.GetActualLoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.GetDepartmentsList;
import com.draralia.drwidget_gabinet_pacjent.model.logging.LoginOnServer;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.GetPatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * Logs the user in, then loads the logged user, the departments list and
 * the patient portal permissions, and opens the main activity.
 */
final class LoginButtonClickListener implements View.OnClickListener
{
	
	/** The fragment. */
	private final LoginFragment fragment;
	
	/**
	 * Instantiates a new login button click listener.
	 * 
	 * @param loginFragment
	 *            the login fragment
	 */
	LoginButtonClickListener( final LoginFragment loginFragment )
	{
		fragment = loginFragment;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick( final View v )
	{
		
		fragment.globals.prod = true;

		// Clicks within 5000 ms of the last recorded one are dropped; e.g. a click at 12000 ms
		// after one at 9000 ms gives 3000 < 5000 and returns. The time is stored only after this
		// check, so dropped clicks do not extend the window.
		if ( SystemClock.elapsedRealtime()
				- fragment.lastClickTime < 5000L )
		{
			return;
		}
		fragment.lastClickTime = SystemClock.elapsedRealtime();

		// A run that has already set isLogging blocks a second one from starting the chain.
		if ( fragment.globals.isLogging )
		{
			return;
		}

		if ( StringUtils.isBlank( fragment.loginField.getText() )
				|| StringUtils.isBlank( fragment.passwordField.getText() ) )
		{
			// A blank login or password clears the session state (logged flag, token, timer), so
			// the next click starts as if logged off.
			final String ERROR = fragment
					.getString( R.string.no_login_or_password );

			fragment.logged = false;
			fragment.globals.token = null;
			if ( fragment.globals.timer != null )
			{
				fragment.globals.timer.cancel();
			}
			if ( ERROR != null && !ERROR.isEmpty() )
			{
				Toast.makeText( fragment.getActivity(), ERROR,
						Toast.LENGTH_LONG ).show();
			}

			fragment.globals.isLogging = false;
			return;
		}

		// disable button
		fragment.loginButton.setEnabled( false );

		String url = "";

		TrackingApplication.ADDITIONAL_STRING = url;

		// The chain runs only when no token is held; with a token already set, control goes
		// straight to the MainActivity check below.
		if ( !fragment.logged && !fragment.globals.isLogging
				&& fragment.globals.token == null )
		{
			fragment.globals.isLogging = true;

			// Both are sent as typed; LoginOnServer form-encodes them once.
			final String PASS = fragment.passwordField.getText().toString();
			final String LOGIN = fragment.loginField.getText().toString();

			final String tokenUrl = String.format( "%s%s", Urls.chooseProperlyCore( fragment.globals.prod ),
					"/secure/o/token/" ).replaceAll( " ", "" );

			final AsyncTask<String, Void, String> loginOnServer =
					new LoginOnServer( (NavigateActivity) fragment.getActivity(),
							fragment.globals, LOGIN, PASS ).execute( tokenUrl );

			try
			{
				// get blocks the calling thread until the token task ends or 10000 ms pass. A
				// timeout throws TimeoutException, which the outer catch handles by logging off.
				fragment.globals.token = loginOnServer.get( 10000L,
						TimeUnit.MILLISECONDS );

				if ( LoginFragment.tokenIsValid( fragment.globals ) )
				{

					// The ##TOKEN## placeholder in the endpoint template is filled with the new
					// token. The base address comes from Urls.chooseProperlyCore with the prod
					// flag, which this method always sets to true.
					url = String.format( "%s%s", Urls.chooseProperlyCore( fragment.globals.prod ),
							Urls.GET_ACTUAL_LOGGED_USER_ID.replace(
									"##TOKEN##", fragment.globals.token ) );

					final AsyncTask<String, Void, LoggedUser> actualLoggedUser =
							new GetActualLoggedUser( fragment.getActivity(), fragment.globals )
									.execute( url );

					final LoggedUser USER =
							actualLoggedUser.get( 10000L, TimeUnit.MILLISECONDS );

					fragment.globals.loggedUser = USER;

					// A refused user request leaves no user to read the facility from: the user is
					// logged off and stays on this screen.
					if ( USER == null )
					{
						LoginFragment.logOff( fragment.globals );
						fragment.loginButton.setEnabled( true );
						return;
					}

					// loginDuration is counted in seconds; e.g. 900 gives 900000 ms until onFinish
					// logs off. The timer is created only once a user has been fetched.
					final long TRANSFORMED_LOGGING_DURATION =
							1_000L * fragment.globals.loginDuration;

					fragment.globals.timer = new CountDownTimer( TRANSFORMED_LOGGING_DURATION,
							1000L )
					{

						@Override
						public void onFinish()
						{
							LoginFragment.logOff( fragment.globals );
						}

						@Override
						public void onTick( final long millisUntilFinished )
						{
							// not used here
						}
					}.start();

					// The logged user's facility id fills the facility placeholder, so this
					// request relies on the null check of USER above.
					url = String.format( "%s%s", Urls.chooseProperlyCore( fragment.globals.prod ),
							Urls.GET_DEPARTMENTS_LIST
									.replace(
											"##FACILITY_ID_VALUE##",
											String.valueOf( fragment.globals.loggedUser.facility ) )
									.replace( "##TOKEN##", fragment.globals.token ) );

					final AsyncTask<String, Void, SparseArray<Department>> getDepartmentsList =
							new GetDepartmentsList( fragment.getActivity(), fragment.globals )
									.execute( url );

					try
					{
						// The returned list is not read here; GetDepartmentsList receives the
						// globals. A failure is only logged and reported, and login carries on
						// without departments.
						getDepartmentsList.get( 10000L, TimeUnit.MILLISECONDS );
					} catch ( final Exception ex )
					{
						if ( fragment.getActivity() != null )
						{
							Log.e( "USER_DATA",
									fragment.getString(
											R.string.getUserDataFailed ),
									ex );

						}

						final HashMap<String, String> params = new HashMap<>();
						// hideToken is applied before the url goes into the error report, so the
						// token is left out of it.
						params.put( "url", Urls.hideToken(url) );
						SentryUtils.logSentryDefaultError( fragment.getActivity(), ex, "Departamenty",
								"Błąd pobierania departamentów", params );
					}

					try
					{
						url = String.format( "%s%s",
								Urls.chooseProperlyCore( fragment.globals.prod ),
								Urls.GET_PATIENT_PERM
										.replace(
												"##FACILITY_ID_VALUE##",
												String.valueOf( fragment.globals.loggedUser.facility ) )
										.replace( "##TOKEN##", fragment.globals.token ) );

						final AsyncTask<String, Integer, HashMap<PatientPortalPerm, Boolean>> getPermissions =
								new GetPatientPortalPerm( fragment.getActivity(), fragment.globals )
										.execute( url );

						final HashMap<PatientPortalPerm, Boolean> permissions = getPermissions
								.get( 10000L, TimeUnit.MILLISECONDS );

						// If the request fails, patientPortalPermissions keeps whatever value it
						// held before this click.
						fragment.globals.patientPortalPermissions = permissions;

					} catch ( final InterruptedException | ExecutionException
							| TimeoutException ex )
					{
						ex.printStackTrace();

						final HashMap<String, String> params = new HashMap<>();
						params.put( "url", Urls.hideToken(url) );
						SentryUtils.logSentryDefaultError( fragment.getActivity(), ex, "Uprawnienia",
								"Błąd pobierania uprawnień pacjenta", params );

					}
				}

			} catch ( final InterruptedException | ExecutionException
					| TimeoutException ex )
			{

				ex.printStackTrace();

				// Any failure while fetching the token or the user logs off. Here the reported url
				// is the token endpoint, which contains no token.
				LoginFragment.logOff( fragment.globals );

				final HashMap<String, String> params = new HashMap<>();
				params.put( "url", tokenUrl );
				SentryUtils.logSentryDefaultError( fragment.getActivity(), ex, "Logowanie",
						"Błąd logowania", params );
			}
		}

		// MainActivity starts whenever a valid token is set. This includes clicks that skipped the
		// chain because a token already existed.
		if ( LoginFragment.tokenIsValid( fragment.globals ) )
		{
			fragment.intent =
					new Intent( fragment.getActivity(), MainActivity.class );
			fragment.globals.active.startActivity( fragment.intent );
		}

		// enable button
		fragment.loginButton.setEnabled( true );
	}
}
