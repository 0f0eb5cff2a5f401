/*
 * Tests the login screen against the portal held by Hosts: rejected input, bad credentials,
 * inactive or refused profiles, a server that never answers, stored refresh tokens and token
 * expiry. tryLogin fills the form and returns whatever Hosts.next finds started; null means the
 * login screen stayed. refreshToken reads what the app saved in its internal database, so each
 * test can check whether an attempt left a token behind.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.LoginActivity;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.InternalDBHelper;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosagesListFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.weldanor.utils.user_interface.NavigateActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    private static String refreshToken() {
        return InternalDBHelper.getInstance(RuntimeEnvironment.getApplication()).getRefreshToken();
    }

    // Types into the login form and clicks, as Hosts.login does, and returns the started activity.
    private static Activity tryLogin(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.loginField)).setText(name);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        // Advancing the main looper six seconds before each click lets timed main-thread work from
        // the earlier attempt run. The tests make several attempts on one activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        login.findViewById(R.id.loginButtonM).performClick();
        Hosts.idle();
        return Hosts.next(login);
    }

    @Test
    public void goodAccountReachesTheDrugListAndOtherInputStays() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Hosts.idle();
        // A password of one space counts as missing and gets no_login_or_password, not
        // badLoginOrPassword.
        assertNull(tryLogin(login, "jan.kowalski", " "));
        assertEquals(login.getString(R.string.no_login_or_password), ShadowToast.getTextOfLatestToast());
        assertNull(tryLogin(login, "jan.kowalski", "Zle123"));
        assertEquals(login.getString(R.string.badLoginOrPassword), ShadowToast.getTextOfLatestToast());
        assertEquals("", refreshToken());
        // Marking the profile inactive turns a correct password into the noApiAccess message.
        Hosts.portal.account("ewa.malinowska").getJSONObject("profile").put("active", false);
        assertNull(tryLogin(login, "ewa.malinowska", "Haslo456"));
        assertEquals(login.getString(R.string.noApiAccess), ShadowToast.getTextOfLatestToast());

        // The new password mixes Polish letters with &, = and %, which have meaning in URL-encoded
        // form data; the login succeeding shows the password reaches the portal intact.
        Hosts.portal.account("jan.kowalski").put("password", "Zażółć&gęś=1%");
        Activity main = tryLogin(login, "jan.kowalski", "Zażółć&gęś=1%");
        assertTrue(main instanceof MainActivity);
        assertTrue(((NavigateActivity) main).getActiveFragment() instanceof DosagesListFragment);
        assertTrue(!refreshToken().isEmpty());
    }

    @Test
    public void refusedProfileOrSilentServerEndsTheAttemptOnTheLoginScreen() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Hosts.idle();
        JSONObject profile = Hosts.portal.account("jan.kowalski").getJSONObject("profile");
        // A profile answer with status false and a message gives noApiAccess, stores no token, and
        // leaves the login button enabled for another try.
        profile.put("status", false).put("message", login.getString(R.string.no_api_access_error));
        assertNull(tryLogin(login, "jan.kowalski", "Haslo123"));
        assertEquals(login.getString(R.string.noApiAccess), ShadowToast.getTextOfLatestToast());
        assertEquals("", refreshToken());
        assertTrue(login.findViewById(R.id.loginButtonM).isEnabled());

        // a server that takes the request and never answers: the attempt ends, a later one may start
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Points the next attempt at the silent socket through the portal.url system property.
            System.setProperty("portal.url", "http://127.0.0.1:" + silent.getLocalPort());
            Globals globals = (Globals) login.getApplication();
            assertNull(tryLogin(login, "jan.kowalski", "Haslo123"));
            // Waits for the app's isLogging flag to drop, then expects connection_refused as the
            // message for the attempt that got no answer.
            Hosts.until(() -> !globals.isLogging);
            assertFalse(globals.isLogging);
            assertEquals(login.getString(R.string.connection_refused), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void storedRefreshTokenLogsInAgainAndARefusedOneLogsOff() {
        // With an unknown token stored before the screen opens, LoginActivity tries it on its own.
        // The app stays on the login screen, shows badLoginOrPassword and clears the token.
        InternalDBHelper.getInstance(RuntimeEnvironment.getApplication()).putRefershToken("nieznany");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Hosts.idle();
        assertNull(Hosts.next(login));
        assertEquals(login.getString(R.string.badLoginOrPassword), ShadowToast.getTextOfLatestToast());
        assertEquals("", refreshToken());

        // After a real login, a fresh LoginActivity goes straight to MainActivity and the stored
        // token is replaced by a different one.
        Hosts.login("jan.kowalski", "Haslo123");
        String first = refreshToken();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Hosts.idle();
        assertTrue(Hosts.next(login) instanceof MainActivity);
        assertTrue(!refreshToken().equals(first));
    }

    @Test
    public void sessionEndsWhenTheTokenExpires() {
        Activity main = Hosts.login("jan.kowalski", "Haslo123");
        // Clearing the activities started during login means the next recorded start can only come
        // from expiry.
        shadowOf(main).clearNextStartedActivities();
        // Ten hours and one minute of looper time ends the session: the app starts LoginActivity
        // and forgets the stored token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(10).plusMinutes(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", refreshToken());
    }

    @Test
    public void registerButtonOpensTheClinicWebsite() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        // One second of looper time lets the click's handling finish before the intent is read;
        // only the scheme is checked, not the address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("http"));
    }
}
