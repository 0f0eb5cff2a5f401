/*
 * Robolectric tests of the preferences screen. Each test calls choose(), which opens
 * SettingsActivity, taps the preference row with a given title and picks an entry from the dialog
 * that opens. The test then checks the effect elsewhere in the app. Hosts.rule() wraps every test,
 * and Hosts helpers log in, run pending looper work, wait for conditions and return the next
 * activity started. One test checks that a font size choice restarts the main screen with a text
 * size in its theme. The other checks that an update frequency choice stops the alarm-started
 * UpdateService from downloading again inside the chosen period.
 */
package com.draralia.drwidget_gabinet_pacjent.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the preferences screen (SettingsActivity) and the settings that the code reads. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void chosenFontSizeGivesTheNextScreenItsTheme() {
        Activity main = Hosts.login("jan.kowalski", "Haslo123");
        // Before any choice the theme has no textSize attribute, so resolveAttribute returns
        // false; the later true result shows that the choice added it.
        assertFalse(main.getTheme().resolveAttribute(android.R.attr.textSize, new TypedValue(), true));

        choose("Rozmiar czcionki", "Duża");
        // back on the main screen, it opens again with the larger font
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(main.isFinishing());
        Hosts.idle();
        // The activity that main started after finishing must be a fresh MainActivity that carries
        // the changed theme.
        Activity again = Hosts.next(main);
        assertTrue(again instanceof MainActivity);
        TypedValue size = new TypedValue();
        assertTrue(again.getTheme().resolveAttribute(android.R.attr.textSize, size, true));
        // complexToFloat decodes the dimension held in TypedValue.data; the "Duża" entry is
        // expected to give 18.
        assertEquals(18f, TypedValue.complexToFloat(size.data), 0f);
    }

    @Test
    public void updateFrequencyLimitsTheChecks() throws Exception {
        Activity app = Hosts.splash();
        choose("Sprawdzanie aktualizacji bazy", "Co 3 dni");

        // the first check of the period downloads a newer database
        Hosts.serveDatabase(1750000000);
        startUpdateServiceByAlarm(app);
        // The service downloads in the background, so the test waits for the new version instead
        // of asserting at once.
        Hosts.until(() -> DataBase.getInstance(app).getVersion(app) == 1750000000);
        assertEquals(1750000000, DataBase.getInstance(app).getVersion(app));

        // a later one, within the 3 days, does not
        Hosts.serveDatabase(1760000000);
        // Moving LAST_CHECK_TIME back 600000 ms, which is 10 minutes, gets past the short
        // after-start guard seen in DrugDatabaseTest. Ten minutes is still inside 3 days, so only
        // the chosen frequency can keep the version at 1750000000.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("LAST_CHECK_TIME", System.currentTimeMillis() - 600000L).commit();
        startUpdateServiceByAlarm(app);
        // Two idles let any background work the service starts run and post its result before the
        // version is read.
        Hosts.idle();
        Hosts.idle();
        assertEquals(1750000000, DataBase.getInstance(app).getVersion(app));
    }

    /** Opens the preferences screen, taps the setting with the given title and picks the entry. */
    private static void choose(String title, String entry) {
        // Each call builds a new SettingsActivity through its full lifecycle; the idle that
        // follows lets the preference fragment lay out its rows.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        // Only rows currently attached as children of the RecyclerView are searched, so the title
        // must be visible without scrolling.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), title)) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The list preference opens an AlertDialog whose ListView holds the entries;
        // performItemClick passes the index as both the position and the id.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (has(entries.getChildAt(i), entry)) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the choice, the entry's text is expected to appear somewhere in the preference
        // list, which shows that the value was taken.
        assertTrue(has(list, entry));
    }

    /**
     * Depth-first text search: a TextView matches only on exactly equal text, a ViewGroup matches
     * if any descendant does, and any other view gives false.
     */
    private static boolean has(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs UpdateService directly with the Intent saved in the next scheduled alarm's
     * PendingIntent, with flags 0 and startId 1. An alarm must already be scheduled, or
     * peekNextScheduledAlarm returns null.
     */
    private static void startUpdateServiceByAlarm(Activity app) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Robolectric.buildService(UpdateService.class, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent())
                .create().startCommand(0, 1);
    }
}
