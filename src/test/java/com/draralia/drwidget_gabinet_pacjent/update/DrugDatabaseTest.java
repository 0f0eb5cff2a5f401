/*
 * Robolectric tests of the first download and later updates of the drug database, served by
 * Hosts.serveDatabase at a chosen version. startWithoutDatabase runs the first-start chain Splash,
 * UpdateActivity, Splash again, DownloadAppActivity, and leaves version OLD installed. Most tests
 * start from that state. Updates are driven in three ways: running UpdateService from the
 * scheduled alarm's intent, Utils.doUpdate with its yes/no question, and CriticalUpdateActivity.
 * Other tests cover an unreachable server, an archive that lacks the database file, and the alarm
 * surviving a recreated screen.
 */
package com.draralia.drwidget_gabinet_pacjent.update;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.Splash;
import com.draralia.drwidget_gabinet_pacjent.activities.DownloadAppActivity;
import com.sun.net.httpserver.HttpServer;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.updateDbWithReminders.CriticalUpdateActivity;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J2 (first download of the drug database) and J3 (its updates) against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseTest {
    /**
     * Versions that the server is set to offer; NEW is the larger value, so once it is served it
     * counts as newer than the installed OLD.
     */
    private static final int OLD = 1700000000;
    private static final int NEW = 1750000000;

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void firstRunDownloadsTheDatabaseAndGoesOn() throws Exception {
        Activity app = startWithoutDatabase();
        assertEquals(OLD, DataBase.getInstance(app).getVersion(app));
    }

    @Test
    public void alarmServiceDownloadsANewerDatabaseOnly() throws Exception {
        Activity app = startWithoutDatabase();
        DataBase current = DataBase.getInstance(app);
        // with the current database the check leaves it as it is
        startUpdateServiceByAlarm(app);
        // The same DataBase object means this check neither reopened nor replaced the database.
        assertSame(current, DataBase.getInstance(app));

        Hosts.serveDatabase(NEW);
        // within 10 minutes of the last start no check is made
        startUpdateServiceByAlarm(app);
        // The run just above counts as the last start, so this run skips the check even though NEW
        // is now served.
        assertEquals(OLD, DataBase.getInstance(app).getVersion(app));

        // ten minutes later
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("LAST_CHECK_TIME", System.currentTimeMillis() - 600000L).commit();
        startUpdateServiceByAlarm(app);
        // The download runs in the background, so the test waits until the version reaches NEW.
        Hosts.until(() -> DataBase.getInstance(app).getVersion(app) == NEW);
        assertEquals(NEW, DataBase.getInstance(app).getVersion(app));
    }

    @Test
    public void doUpdateAsksAndYesDownloadsNoCloses() throws Exception {
        Activity app = startWithoutDatabase();
        Hosts.serveDatabase(NEW);

        // doUpdate starts an activity that asks the user whether to update; Hosts.next returns
        // that activity.
        Utils.doUpdate(app);
        Hosts.idle();
        Activity refused = Hosts.next(app);
        question().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Hosts.idle();
        // Answering no finishes the asking activity and leaves the OLD database in place.
        assertTrue(refused.isFinishing());
        assertEquals(OLD, DataBase.getInstance(app).getVersion(app));

        Utils.doUpdate(app);
        Hosts.idle();
        Activity accepted = Hosts.next(app);
        question().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Answering yes downloads the database, and the activity finishes once the download ends.
        Hosts.until(accepted::isFinishing);
        assertEquals(NEW, DataBase.getInstance(app).getVersion(app));
        // The progress dialog fragment is found by the tag UpdateActivity's class name; progress
        // 100 shows the download ran to the end, and no further activity is started afterwards.
        UpdateActivity.UpdateDialog dialog = (UpdateActivity.UpdateDialog) ((AppCompatActivity) accepted)
                .getSupportFragmentManager().findFragmentByTag(UpdateActivity.class.getName());
        assertEquals(100, dialog.progress.getProgress());
        assertNull(Hosts.next(accepted));

        // the critical update's yes runs the same update, which now finds the database current
        Activity critical = Robolectric.buildActivity(CriticalUpdateActivity.class).setup().get();
        // On setup CriticalUpdateActivity shows an AlertDialog. Yes finishes it and starts an
        // UpdateActivity, which finds NEW already installed and ends with the up-to-date toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Hosts.idle();
        assertTrue(critical.isFinishing());
        Activity current = Hosts.next(critical);
        Hosts.until(current::isFinishing);
        assertTrue(current instanceof UpdateActivity);
        assertEquals("Baza danych jest aktualna.", ShadowToast.getTextOfLatestToast());
        Activity declined = Robolectric.buildActivity(CriticalUpdateActivity.class).setup().get();
        // No finishes the critical screen without starting anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Hosts.idle();
        assertTrue(declined.isFinishing());
        assertNull(Hosts.next(declined));
    }

    @Test
    public void unreachableServerClosesTheUpdateWithoutDatabase() {
        // The update server stops before Splash starts, so the first check cannot reach it.
        Hosts.update.stop();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Hosts.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity update = Hosts.next(splash);
        Hosts.until(update::isFinishing);
        // a failed check reads as server version 0, so the update ends as up to date
        assertTrue(update.isFinishing());
        assertEquals("Baza danych jest aktualna.", ShadowToast.getTextOfLatestToast());
        assertNull(Hosts.next(update));
        // Ending as up to date does not open a database, because none was ever downloaded.
        assertFalse(DataBase.isOpen(update, DataBase.getInstance(update)));
    }

    @Test
    public void anArchiveWithoutTheDatabaseKeepsTheOldOne() throws Exception {
        Activity app = startWithoutDatabase();
        // an archive holding some other file
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("no database".getBytes());
        }
        // Port 0 takes any free port, and the single handler at "/" answers every path with the
        // prepared archive.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // upgradeFile must throw IOException, because the archive holds no database file;
            // fail() catches the case where it returns normally.
            DataBase.getInstance(app).upgradeFile(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/check.php?a=get&app=drw_patient", null);
            fail();
        } catch (IOException expected) {
            // the update fails
        } finally {
            server.stop(0);
        }
        // Clearing the cached instance makes getInstance open the database again from storage,
        // which proves the stored file is still OLD.
        DataBase.instance = null;
        assertEquals(OLD, DataBase.getInstance(app).getVersion(app));
    }

    @Test
    public void turningTheScreenKeepsTheUpdateAlarm() {
        Hosts.drugDatabase();
        ActivityController<DownloadAppActivity> screen = Robolectric.buildActivity(DownloadAppActivity.class).setup();
        // recreate goes through a configuration change, and the update alarm must still be
        // scheduled afterwards.
        screen.recreate();
        AlarmManager alarms = (AlarmManager) screen.get().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /** Splash with no database → UpdateActivity downloads it → Splash → DownloadAppActivity. */
    private static Activity startWithoutDatabase() throws Exception {
        // OLD is served before Splash starts, so the first download installs OLD.
        Hosts.serveDatabase(OLD);
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash starts its next activity asynchronously, so each step waits until a started
        // activity is recorded.
        Hosts.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity update = Hosts.next(splash);
        assertTrue(update instanceof UpdateActivity);
        Hosts.until(update::isFinishing);
        Activity again = Hosts.next(update);
        assertTrue(again instanceof Splash);
        Hosts.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Activity app = Hosts.next(again);
        assertTrue(app instanceof DownloadAppActivity);
        return app;
    }

    private static void startUpdateServiceByAlarm(Activity app) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Robolectric.buildService(UpdateService.class, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent())
                .create().startCommand(0, 1);
        // This version also waits for the static askForUpdateTask to reach FINISHED, so callers
        // see the outcome of the check at once.
        Hosts.until(() -> UpdateService.askForUpdateTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The question UpdateActivity asks, after its progress dialog, once a newer database is found. */
    private static AlertDialog question() {
        // ProgressDialog extends AlertDialog, so the latest alert dialog is the progress dialog
        // until the question replaces it.
        Hosts.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

}
