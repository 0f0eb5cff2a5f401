/*
 * Handles patient login and session renewal. relogin obtains a token through LoginOnServer, then
 * in order loads the logged user, the facility's departments and the patient portal permissions
 * into the shared Globals, arms a countdown that calls relogin again when the login duration ends,
 * and opens MainActivity. Each step waits on an AsyncTask for up to 10 seconds on the calling
 * thread. logOff clears the stored refresh token and in-memory token, cancels the timer and opens
 * LoginActivity unless the login screen already shows. The fragment wires the input fields and
 * buttons, clears session state on every text change, and calls relogin on resume when a refresh
 * token is stored.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.LoginActivity;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.InternalDBHelper;
import com.draralia.drwidget_gabinet_pacjent.entity.Department;
import com.draralia.drwidget_gabinet_pacjent.entity.LoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.GetActualLoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.GetDepartmentsList;
import com.draralia.drwidget_gabinet_pacjent.model.logging.LoginOnServer;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.GetPatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.TokenStates;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LoginFragment extends BaseFragment {

    public Button loginButton;
    public EditText loginField;
    public EditText passwordField;
    public long lastClickTime = 0;
    public Globals globals;
    public Intent intent;
    /**
     * Reset to false whenever either input field changes.
     */
    public boolean logged = false;

    /**
     * Ends the session: stores an empty refresh token, drops the in-memory token and cancels the
     * relogin timer; a null globals makes it do nothing.
     */
    public static void logOff(Globals globals){
        System.out.println("yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
        if(globals != null){
            // onResume relogs only when the stored refresh token is non-empty, so writing an empty
            // string stops automatic relogin on the next resume.
            InternalDBHelper.getInstance(globals).putRefershToken("");
            globals.token = null;
            if(globals.timer != null){
                globals.timer.cancel();
            }
            // The login screen is opened from the active activity only when that activity is not
            // already showing a LoginFragment; the cast requires it to be a NavigateActivity.
            if(globals.active != null && !(((NavigateActivity)globals.active).getActiveFragment() instanceof LoginFragment)){
                Intent intent = new Intent(globals.active, LoginActivity.class);
                 // CLEAR_TOP finishes activities stacked above an existing LoginActivity in the
                 // task instead of adding another one on top.
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ASK_BEFORE_CLOSE", true);
                intent.putExtra("DISPLAY_ADERT", true);
                globals.active.startActivity(intent);
            }
        }
    }

    /**
     * Only shows a one-button dialog. The logoff happens in LogOffClickListener when the user
     * answers.
     */
    public static void logOffOnChangePermissions(Context context, Globals globals){
        String information = context.getString(R.string.logoff);
        String closeMsg = context.getString(R.string.loggingOff);
        FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(context, closeMsg, information, new LogOffClickListener(globals), 0);
    }

    /**
     * Runs the whole login sequence synchronously; a call that arrives while isLogging is already
     * set returns at once.
     */
    public static void relogin(Globals globals, NavigateActivity activity){
        if(!globals.isLogging) {
            globals.isLogging = true;
            // replaceAll strips every space from the combined URL, including any in the core
            // address.
            String url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), "/secure/o/token/").replaceAll(" ", "");
            try {
                AsyncTask<String, Void, String> loginTask = new LoginOnServer(activity, globals).execute(url);
                String token = loginTask.get(10000, TimeUnit.MILLISECONDS);
                // A null result keeps whatever token globals held before, and that older value is
                // what tokenIsValid then checks.
                if (token != null) {
                    globals.token = token;
                }
                // An error-state token such as UNAUTHORIZED_TOKEN ends the sequence here without
                // logging off or opening the main screen.
                if (!tokenIsValid(globals)) {
                    return;
                }
                String userUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_ACTUAL_LOGGED_USER_ID.replace("##TOKEN##", globals.token));
                AsyncTask<String, Void, LoggedUser> userTask = new GetActualLoggedUser(activity, globals).execute(userUrl);
                globals.loggedUser = userTask.get(10000, TimeUnit.MILLISECONDS);
                // loginDuration is taken as seconds; the long literal keeps the product in long
                // arithmetic, so 3600 gives 3,600,000 ms.
                long loggedTime = 1000L * globals.loginDuration;
                // Stored in globals so logOff can cancel it; ticks are ignored and onFinish starts
                // relogin again.
                globals.timer = new CountDownTimer(loggedTime, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Not used
                    }

                    @Override
                    public void onFinish() {
                        relogin(globals, activity);
                    }
                }.start();
                // The timer is already running at this point, so logOff cancels it when no user
                // was returned.
                if (globals.loggedUser == null) {
                    logOff(globals);
                    return;
                }
                String departmentsUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_DEPARTMENTS_LIST.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.loggedUser.facility)).replace("##TOKEN##", globals.token));
                AsyncTask<String, Void, SparseArray<Department>>  departmentListTask = new GetDepartmentsList(activity, globals).execute(departmentsUrl);
                try {
                    // The result is not used here; a failure of any kind is logged and reported,
                    // and login goes on.
                    departmentListTask.get(10000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    if(activity != null) {
                        Log.e("USER_DATA",activity.getString(R.string.getUserDataFailed), e);
                    }
                    HashMap<String, String> errorExtras = new HashMap<>();
                    errorExtras.put("url", Urls.hideToken(departmentsUrl));
                    SentryUtils.logSentryDefaultError(activity, e, "Departamenty", "Błąd pobierania departamentów", errorExtras);
                }
                String permissionsUrl = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_PATIENT_PERM.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.loggedUser.facility)).replace("##TOKEN##", globals.token));
                AsyncTask<String, Integer, HashMap<PatientPortalPerm, Boolean>> permissionGetTask = new GetPatientPortalPerm(activity, globals).execute(permissionsUrl);
                try{
                    // On failure globals.patientPortalPermissions keeps its earlier value, which
                    // DiseasesFragment later unboxes per permission.
                    globals.patientPortalPermissions = permissionGetTask.get(10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    e.printStackTrace();
                    HashMap<String, String> errorExtras = new HashMap<>();
                    errorExtras.put("url", Urls.hideToken(permissionsUrl));
                    SentryUtils.logSentryDefaultError(activity, e, "Uprawnienia", "Błąd pobierania uprawnień pacjenta", errorExtras);
                }
                // MainActivity opens even when the department or permission fetch failed; only
                // token and user failures stop the sequence.
                Intent mainIntent = new Intent(activity, MainActivity.class);
                if(activity != null) {
                    activity.startActivity(mainIntent);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                e.printStackTrace();
                logOff(globals);
                HashMap<String, String> errorExtras = new HashMap<>();
                errorExtras.put("url", url);
                SentryUtils.logSentryDefaultError(activity, e, "Logowanie", "Błąd logowania", errorExtras);
            }
        }
    }

    /**
     * Returns false for a null token or one equal to the name of any of the four TokenStates error
     * constants, and true otherwise; "SERVER_ERROR_TOKEN" gives false, any other text gives true.
     */
    public static boolean tokenIsValid(Globals globals) {
        boolean isValid = true;
        String token = globals.token;
        if (TokenStates.SERVER_ERROR_TOKEN.name().equals(token)) {
            isValid = false;
        } else if (TokenStates.NO_INTERNET_CONNECTION.name().equals(token)) {
            isValid = false;
        } else if (TokenStates.UNAUTHORIZED_TOKEN.name().equals(token)) {
            isValid = false;
        } else if (TokenStates.UNKNOWN_ERROR_TOKEN.name().equals(token)) {
            isValid = false;
        } else if (token == null) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Resets the intent field each time the fragment is created.
        intent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle savedInst) {
        View view = inf.inflate(R.layout.login_fragment,
                vg, false);
        // globals stays unset when there is no activity, and the text watcher below dereferences
        // it.
        if(getActivity() != null){
            globals = (Globals) getActivity().getApplication();
        }
        loginField = view.findViewById(R.id.loginField);
        passwordField = view.findViewById(R.id.passwordField);
        loginButton = view.findViewById(R.id.loginButtonM);
        loginButton.setEnabled(true);
        Button registerButton = view.findViewById(R.id.registerButton);
        TextWatcher watcher  = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit in either field invalidates the session: the logged flag, token and user
            // are cleared, so a later login starts from scratch.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                logged = false;
                globals.token = null;
                globals.loggedUser = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        loginField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);
        loginButton.setOnClickListener(new LoginButtonClickListener(LoginFragment.this));
        registerButton.setOnClickListener(new OpenWebsiteClickListener(LoginFragment.this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loginButton.setEnabled(true);
        // Forces the production core for every URL later built through Urls.chooseProperlyCore.
        globals.prod = true;
        // A stored non-empty refresh token triggers relogin right away, which blocks the resume
        // until the sequence ends.
        String token = InternalDBHelper.getInstance(getActivity()).getRefreshToken();
        if (token != null && !token.isEmpty()) {
            relogin(globals, (NavigateActivity)getActivity());
        }
    }

}
