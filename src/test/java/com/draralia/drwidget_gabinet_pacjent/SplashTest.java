/*
 * Checks where the launch activity sends the user based on the version stored in the drug
 * database, and what the download screen's button opens. Each Splash test writes a small SQLite
 * file at the path the update utility reports for this app. It then builds Splash and inspects the
 * activity Splash started next.
 */
package com.draralia.drwidget_gabinet_pacjent;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.draralia.drwidget_gabinet_pacjent.activities.DownloadAppActivity;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    // a drug database of the given version where the app keeps it
    private static void putDrugDatabase(int version) {
        // This writes a cfg table with one data_version row, stored as text. CREATE TABLE has no
        // IF NOT EXISTS, so a second call in the same test would fail on it.
        String path = UpdateUtils.Application.GABINET_PACJENT
                .getDbFilePath(RuntimeEnvironment.getApplication()).path;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE cfg (key TEXT, val TEXT)");
        db.execSQL("INSERT INTO cfg VALUES ('data_version', ?)", new Object[]{String.valueOf(version)});
        db.close();
    }

    private static Activity splash() {
        // setup() drives the activity through create, start and resume, and Hosts.idle() runs
        // before the caller looks at what Splash started.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Hosts.idle();
        return splash;
    }

    @Test
    public void validDrugDatabaseGoesOnToTheDownloadScreen() {
        // Version 1424426075 passes here and 1424426074 in the next test does not, so together the
        // two tests pin the lowest accepted version exactly.
        putDrugDatabase(1424426075);

        Activity splash = splash();
        Activity next = Hosts.next(splash);
        assertTrue(splash.isFinishing());
        assertTrue(next instanceof DownloadAppActivity);
        // The download screen must receive ASK_BEFORE_CLOSE as true; the false default makes a
        // missing extra fail the test.
        assertTrue(next.getIntent().getBooleanExtra("ASK_BEFORE_CLOSE", false));
    }

    @Test
    public void tooOldOrMissingDrugDatabaseGoesToTheUpdate() {
        putDrugDatabase(1424426074);

        Intent update = shadowOf(splash()).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // The update screen is told to return to Splash through NEXT_ACTIVITY, which carries the
        // Class itself as a serializable extra.
        assertEquals(Splash.class, update.getSerializableExtra("NEXT_ACTIVITY"));
    }

    @Test
    public void downloadButtonOpensTheNewAppInTheStore() {
        Activity download = Robolectric.buildActivity(DownloadAppActivity.class).setup().get();
        Hosts.idle();
        download.findViewById(R.id.downloadButton).performClick();
        Hosts.idle();
        // The store link is read from the intent Robolectric recorded, without any store app being
        // launched.
        Intent store = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.weldanor.mydr", store.getDataString());
    }
}
