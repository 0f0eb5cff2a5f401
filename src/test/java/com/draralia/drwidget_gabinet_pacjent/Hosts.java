package com.draralia.drwidget_gabinet_pacjent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import androidx.work.impl.WorkManagerImpl;

import com.draralia.drwidget_gabinet_pacjent.activities.DownloadAppActivity;
import com.draralia.drwidget_gabinet_pacjent.activities.LoginActivity;
import com.draralia.drwidget_gabinet_pacjent.db.InternalDBHelper;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.db.WeldanorDB;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AdvertsServer;
import stubs.PortalServer;
import stubs.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and the start example: the stand-in servers on this machine with
 * the settings that point the app at them, Android's own HTTP stack (the JVM's refuses PATCH), the
 * app's singletons cleared between tests (Robolectric keeps static state), and the activities that
 * the app starts, which Robolectric does not start by itself.
 */
public final class Hosts {
    public static UpdateServer update;
    public static PortalServer portal;
    public static AdvertsServer adverts;
    private static boolean httpInstalled;

    /** Starts the hosts before each test and stops them after it: {@code @Rule TestRule hosts = Hosts.rule();} */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    public static void start() throws Exception {
        if (!httpInstalled) {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new com.android.okhttp.HttpHandler() : null);
            httpInstalled = true;
        }
        update = UpdateServer.start();
        portal = PortalServer.start();
        adverts = AdvertsServer.start();
        System.setProperty("update.url", update.baseUrl());
        System.setProperty("portal.url", portal.baseUrl());
        System.setProperty("adverts.url", adverts.baseUrl());
        DataBase.instance = null;
        DB.instance = null;
        DB.images.clear();
        WeldanorDB.weldanorInstance = null;
        LocalDB.instance = null;
        InternalDBHelper.sInstance = null;
        AbstractNavigation.device = null;
        UpdateService.onUpdateListener = null;
        UpdateService.askForUpdateTask = null;
        MenuListener.listener = null;
        NotificationHandler.notificationManager = null;
        NotificationHandler.notificationChannel = null;
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    public static void stop() {
        update.stop();
        portal.stop();
        adverts.stop();
    }

    /** From now on the update server serves the drug database with the given data_version. */
    public static void serveDatabase(int dataVersion) throws Exception {
        update.stop();
        update = UpdateServer.start(dataVersion);
        System.setProperty("update.url", update.baseUrl());
    }

    /**
     * Lets background tasks run for about 1.5 s of real time while the main looper runs what they
     * post, the clock moving on so that delayed posts (BaseActivity delays each start) run too.
     */
    public static void idle() {
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background tasks run until the condition holds (generous, for a loaded machine). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    /**
     * Launches the app as the launcher does and follows it (the first time through the drug
     * database's download) to the DownloadAppActivity it stays on.
     */
    public static Activity splash() {
        Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
        for (int i = 0; i < 20 && !(activity instanceof DownloadAppActivity); i++) {
            idle();
            Activity next = next(activity);
            if (next != null) {
                activity = next;
            }
        }
        return activity;
    }

    /** Puts the drug database in place by the app's own download task (UpdateService's). */
    public static void drugDatabase() {
        UpdateService.DoUpdateTask task = new UpdateService.DoUpdateTask(RuntimeEnvironment.getApplication(), null);
        task.execute();
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            idle();
        }
    }

    /** Logs in on LoginActivity as a person would and returns the MainActivity that follows. */
    public static Activity login(String login, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.loginField)).setText(login);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        // the button ignores clicks within 5 s of the (fake) clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.findViewById(R.id.loginButtonM).performClick();
        idle();
        return next(activity);
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(intent.getComponent() == null ? null : classOf(intent), intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
