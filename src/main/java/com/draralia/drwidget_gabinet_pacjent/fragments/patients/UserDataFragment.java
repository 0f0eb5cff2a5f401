/*
 * Shows the logged-in patient's personal data and two addresses, and lets the patient edit the
 * phone number and email in place. onCreateView reads the user from the application-wide Globals
 * and fills read-only text views. Tapping the edit label swaps the phone and email texts for
 * editable fields and shows the save and cancel buttons. Save validates the input, runs a network
 * task and waits up to 10 seconds for the updated user, which it stores back in Globals. onResume
 * refreshes Globals' user from the server in the same waiting way, but it does not redraw fields
 * that are already on screen.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.patients;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.libedittextwithclear.AmountInputFilter;
import com.weldanor.libedittextwithclear.EditTextWithClear;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.LoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.EditActualLoggedUser;
import com.draralia.drwidget_gabinet_pacjent.model.logging.GetActualLoggedUser;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UserDataFragment extends BaseFragment{

    /**
     * Assigned in onCreateView, which runs before onResume, so onResume can read prod and token
     * from it.
     */
    public Globals globals;
    /**
     * The user whose data fills the views; a successful save replaces it with the server's
     * response.
     */
    public LoggedUser user;

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu,menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            globals = ((Globals) getActivity().getApplication());

            final View v = inflater.inflate(R.layout.user_data_fragment, container, false);

            user = ((Globals) getActivity().getApplication()).loggedUser;

            ((TextView) v.findViewById(R.id.nameText)).setText(user.name);
            ((TextView) v.findViewById(R.id.surnameText)).setText(user.surname);
            ((TextView) v.findViewById(R.id.birthdateText)).setText(user.dateOfBirth);
            ((TextView) v.findViewById(R.id.peselText)).setText(user.pesel);

            final TextView phoneText = v.findViewById(R.id.phoneText);
            phoneText.setText(user.telephone);

            final TextView emailText = v.findViewById(R.id.emailText);
            emailText.setText(user.email);

            TextView addressStreetText = v.findViewById(R.id.streetText);
            // String.format joins street, number and flat, so "Lipowa", "5" and "3" give "Lipowa
            // 5/3"; a null part is printed as "null".
            addressStreetText.setText(String.format("%s %s/%s", user.residenceAddress.street, user.residenceAddress.streetNumber, user.residenceAddress.flatNumber));

            TextView addressCodeText = v.findViewById(R.id.codeText);
            addressCodeText.setText(user.residenceAddress.postal_code);

            TextView addressCityText = v.findViewById(R.id.cityText);
            addressCityText.setText(user.residenceAddress.city);


            TextView addressStreet2Text = v.findViewById(R.id.street2Text);
            addressStreet2Text.setText(String.format("%s %s/%s", user.registrationAddress.street, user.registrationAddress.streetNumber, user.registrationAddress.flatNumber));

            TextView addressCode2Text = v.findViewById(R.id.code2Text);
            addressCode2Text.setText(user.registrationAddress.postal_code);

            TextView addressCity2Text = v.findViewById(R.id.city2Text);
            addressCity2Text.setText(user.registrationAddress.city);

        final EditTextWithClear phoneEdit = v.findViewById(R.id.editPhoneField);

        // The upper bound 999999999 is the largest nine-digit number, which pairs with the
        // nine-character minimum checked on save.
        AmountInputFilter filter = new AmountInputFilter(phoneEdit, true, -1, 999999999L, "", getActivity());
        phoneEdit.etText.setFilters(new InputFilter[]{filter});

            final EditTextWithClear emailEdit = v.findViewById(R.id.editEmailField);
            emailEdit.etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            final TextView editTextView = v.findViewById(R.id.contactEdit);
            final LinearLayout editButtons = v.findViewById(R.id.buttonLayoyut);
            Button cancelButton = v.findViewById(R.id.cancelEditButton);
            Button saveButton = v.findViewById(R.id.saveEditButton);

            // Enters edit mode, seeding both fields from the text views, so editing starts from
            // the values currently shown.
            editTextView.setOnClickListener(view -> {

                phoneEdit.setVisibility(View.VISIBLE);
                emailEdit.setVisibility(View.VISIBLE);

                phoneText.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);

                phoneEdit.setText(phoneText.getText());
                emailEdit.setText(emailText.getText());

                editButtons.setVisibility(View.VISIBLE);

                phoneEdit.requestFocus();


                //instant show keyboard
                final Context activity;

                // getActivity returns null once the fragment is detached; the keyboard is only
                // requested while an activity is attached.
                if ((activity = getActivity()) != null) {
                    phoneEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            // Leaves edit mode without touching the text views, so they keep their previous values
            // and the typed edits are dropped.
            cancelButton.setOnClickListener(view -> {

                phoneEdit.setVisibility(View.GONE);
                emailEdit.setVisibility(View.GONE);

                phoneText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);

                editButtons.setVisibility(View.GONE);

            });

            saveButton.setOnClickListener(view -> {

                // Checks run in order: a phone under 9 characters, such as "12345678", is rejected
                // first, and the email is matched against Android's EMAIL_ADDRESS pattern only
                // when the phone passes.
                if (phoneEdit.getText().toString().length() < 9)
                    Toast.makeText(getActivity(), getString(R.string.badPhone), Toast.LENGTH_SHORT).show();
                else if (!(Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()))
                    Toast.makeText(getActivity(), R.string.badMail, Toast.LENGTH_SHORT).show();
                else {
                    // Read mode is restored before the request is sent, so a failed save leaves
                    // the text views showing the old values.
                    phoneEdit.setVisibility(View.GONE);
                    emailEdit.setVisibility(View.GONE);

                    phoneText.setVisibility(View.VISIBLE);
                    emailText.setVisibility(View.VISIBLE);

                    editButtons.setVisibility(View.GONE);

                    Utils.hideKeyboard(emailText, getActivity());
                    Utils.hideKeyboard(phoneText, getActivity());

                    EditActualLoggedUser task = new EditActualLoggedUser(getActivity(), globals, phoneEdit.getText().toString(), emailEdit.getText().toString());

                    // Builds the URL by substituting the token and patient id into the edit
                    // template, then appending it to the core address that globals.prod selects.
                    String url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.EDIT_USER_DATA.replace("##TOKEN##", globals.token).replace("##PATIENT_ID##", String.valueOf(user.id)));

                    AsyncTask<String, Void, LoggedUser> running = task.execute(url);
                    try {
                        // get waits on the click listener's thread for up to 10000 ms, and a
                        // timeout throws into the catch below. On success, the text views are
                        // updated from the edit fields rather than from the returned user.
                        user = running.get(10000, TimeUnit.MILLISECONDS);
                        globals.loggedUser = user;

                        //edit textview
                        phoneText.setText(phoneEdit.getText());
                        emailText.setText(emailEdit.getText());
                    } catch (Exception e) {
                        // Any failure, including a timeout, is logged and reported with the token
                        // masked in the URL, and the phone and email views are left unchanged.
                        String message = getString(R.string.EditUserDataFailed);
                        Log.e("USER_DATA", message, e);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", Urls.hideToken(url));
                        SentryUtils.logSentryHttpError(getActivity(), e, "Błąd wysyłania danych", message, map);
                    }
                }
            });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host activity is a NavigateActivity.
        if (getActivity() != null)
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);
        setHasOptionsMenu(true);

        // Stays null if the request fails, in which case Globals keeps its earlier user.
        LoggedUser userTemp = null;
        String url = String.format("%s%s", Urls.chooseProperlyCore(globals.prod), Urls.GET_ACTUAL_LOGGED_USER_ID.replace("##TOKEN##", globals.token));
        AsyncTask<String, Void, LoggedUser> task = new GetActualLoggedUser(getActivity(), globals).execute(url);
        try {
            userTemp = task.get(10000, TimeUnit.MILLISECONDS); //get true user from server
        } catch (ExecutionException | TimeoutException | InterruptedException e) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", Urls.hideToken(url));
            SentryUtils.logSentryDefaultError(getActivity(), e, "Użytkownik", "Błąd pobierania danych zalogowanego użytkownika", map);
        }

        // Only Globals is updated; the user field and the views built in onCreateView still show
        // the data they were filled with.
        if (userTemp != null) {
            globals.loggedUser = userTemp;
        }
    }
}
