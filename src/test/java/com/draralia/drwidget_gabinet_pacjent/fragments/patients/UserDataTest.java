/*
 * Tests for the patient profile screen, plus one test of the EditTextWithClear field with an
 * AmountInputFilter. For each test, Sentry is initialised so that beforeSend discards every event
 * while beforeBreadcrumb copies each breadcrumb into reported. That lets a test inspect what error
 * reporting would carry, and Sentry is closed after each test. save and text act on main, which
 * each profile test sets by logging in first.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.patients;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.weldanor.libedittextwithclear.AmountInputFilter;
import com.weldanor.libedittextwithclear.EditTextWithClear;
import com.weldanor.utils.user_interface.NavigateActivity;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    /**
     * Set by each test on login; save and text fail while it is still null.
     */
    private NavigateActivity main;

    @Rule
    public final TestRule hosts = Hosts.rule();

    // What the app hands to error reporting, kept here; Sentry drops every event unsent.
    private final List<Breadcrumb> reported = new CopyOnWriteArrayList<>();

    @Before
    public void keepReports() {
        Sentry.init(options -> {
            // Setting a DSN enables the SDK, so breadcrumbs reach the callback below.
            options.setDsn("http://key@127.0.0.1:9/1");
            options.setBeforeSend((event, hint) -> null);
            options.setBeforeBreadcrumb((crumb, hint) -> {
                // The crumb is recorded and returned unchanged; returning it keeps it in the
                // breadcrumb trail.
                reported.add(crumb);
                return crumb;
            });
        });
    }

    @After
    public void stopReports() {
        // Closing after each test lets the next test's init start from a fresh SDK state.
        Sentry.close();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Opens edit mode, types as a person would (one key at a time) and saves.
    private void save(String phone, String email) {
        // Enters edit mode, which shows the edit fields and the save buttons.
        main.findViewById(R.id.contactEdit).performClick();
        EditTextWithClear phoneEdit = main.findViewById(R.id.editPhoneField);
        phoneEdit.setText("");
        for (char key : phone.toCharArray()) {
            // Keys are appended one at a time to the inner EditText, so its input filter judges
            // each digit on its own.
            phoneEdit.etText.append(String.valueOf(key));
        }
        ((EditTextWithClear) main.findViewById(R.id.editEmailField)).setText(email);
        // The save goes to the portal stub; idle lets the reply and the UI update run.
        main.findViewById(R.id.saveEditButton).performClick();
        Hosts.idle();
    }

    @Test
    public void profileShowsTheSeededDataAndSavesAValidEdit() throws Exception {
        main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        main.menuView.findViewById(R.id.userLayout).performClick();
        Hosts.idle();
        assertTrue(main.getActiveFragment() instanceof UserDataFragment);
        String[] shown = {text(R.id.nameText), text(R.id.surnameText), text(R.id.birthdateText), text(R.id.peselText),
                text(R.id.phoneText), text(R.id.emailText), text(R.id.streetText), text(R.id.codeText), text(R.id.cityText),
                text(R.id.street2Text), text(R.id.code2Text), text(R.id.city2Text)};
        // The seeded account's data for this login, one view each for name, birth date,
        // identifier, contacts and two addresses.
        assertEquals("[Jan, Kowalski, 1980-01-01, 80010112357, 601234567, jan.kowalski@example.com, ul. Głogowska 25/4, 60-702, Poznań, ul. Długa 7/12, 62-020, Swarzędz]",
                Arrays.toString(shown));

        // the fields' attributes from the layout, read through the pinned attribute ids
        EditTextWithClear phoneEdit = main.findViewById(R.id.editPhoneField);
        assertEquals("Telefon", phoneEdit.etText.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, phoneEdit.etText.getInputType());
        EditTextWithClear emailEdit = main.findViewById(R.id.editEmailField);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, emailEdit.etText.getInputType());

        // a tenth digit is refused by the phone's filter
        save("6007008009", "jan.nowy@example.com");
        JSONObject profile = Hosts.portal.account("jan.kowalski").getJSONObject("profile");
        // Only nine digits are kept: the tenth key was refused, so the portal and the screen both
        // get 600700800.
        assertEquals("600700800", profile.getString("telephone"));
        assertEquals("jan.nowy@example.com", profile.getString("email"));
        assertEquals("600700800", text(R.id.phoneText));
        assertEquals("jan.nowy@example.com", text(R.id.emailText));
        // A successful save leaves edit mode and hides the buttons.
        assertEquals(View.GONE, main.findViewById(R.id.buttonLayoyut).getVisibility());
    }

    @Test
    public void badInputOrARefusedTokenShowsItsMessageAndSavesNothing() throws Exception {
        main = (NavigateActivity) Hosts.login("ewa.malinowska", "Haslo456");
        main.menuView.findViewById(R.id.userLayout).performClick();
        Hosts.idle();
        // Eight digits give the badPhone message; an address without a dot in its domain gives
        // badMail.
        save("60070080", "ewa@example.com");
        assertEquals(main.getString(R.string.badPhone), ShadowToast.getTextOfLatestToast());
        save("600700800", "ewa@example");
        assertEquals(main.getString(R.string.badMail), ShadowToast.getTextOfLatestToast());
        JSONObject profile = Hosts.portal.account("ewa.malinowska").getJSONObject("profile");
        // Neither bad input reached the portal or the screen, and edit mode stays open.
        assertEquals("698765432", profile.getString("telephone"));
        assertEquals("ewa.malinowska@example.com", profile.getString("email"));
        assertEquals("698765432", text(R.id.phoneText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonLayoyut).getVisibility());

        // a refused token: the code's message, and the profile still opens; the reports of the
        // refused requests keep their address but not the token
        String token = ((Globals) main.getApplication()).token;
        Hosts.portal.expireTokens();
        save("600700800", "ewa@example.com");
        assertEquals(main.getString(R.string.unknown_error_edit_user), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the portal's profile unchanged.
        assertEquals("698765432", profile.getString("telephone"));
        main.menuView.findViewById(R.id.userLayout).performClick();
        Hosts.idle();
        assertEquals("Ewa", text(R.id.nameText));
        // At least one request breadcrumb has its url with the placeholder where the token was.
        assertTrue(reported.stream().anyMatch(crumb -> String.valueOf(crumb.getData("url")).contains("access_token=##TOKEN##")));
        for (Breadcrumb crumb : reported) {
            // No breadcrumb data holds the real token anywhere.
            assertFalse(crumb.getData().toString().contains(token));
        }
    }

    @Test
    public void amountFieldWithADotChecksEachDigitAndClearsASelection() {
        // A bare Activity is enough as the context for a field built in code.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // built in code, without attributes
        EditTextWithClear field = new EditTextWithClear(activity, null);
        field.setBackgroundResource(android.R.color.transparent);
        // The filter is built with 2 and 100L among its arguments and judges every edit made to
        // the inner EditText.
        field.etText.setFilters(new InputFilter[]{new AmountInputFilter(field, false, 2, 100L, "", activity)});

        // a digit before the dot is checked against the maximum
        field.setText("50.5");
        // Inserting 9 in front would give 950.5, which is refused, so the text stays 50.5.
        field.etText.getText().insert(0, "9");
        assertEquals("50.5", field.getText().toString());
        field.setText("1.25");
        // Inserting 2 in front gives 21.25, which is accepted.
        field.etText.getText().insert(0, "2");
        assertEquals("21.25", field.getText().toString());

        // the whole value selected and deleted
        field.setText("0.5");
        // Deleting all three characters of the selection empties the field instead of being
        // refused.
        field.etText.getText().delete(0, 3);
        assertEquals("", field.getText().toString());
    }
}
