/*
 * A Robolectric test of dose reminders from scheduling to the status they record. A dosage added
 * through the shared wizard helper leaves WorkManager work tagged with each dose's id. The remind
 * helper runs one dose's queued work at once and waits for the notification posted under that id.
 * The status helper reads the status column of the first three future doses in time order. The
 * test takes the first dose from its notification action, skips the second, and opens the third by
 * tapping the notification and confirming in the app's dialog.
 */
package com.draralia.drwidget_gabinet_pacjent.reminders;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.addDosage;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Before
    public void setUp() throws Exception {
        // Loads the drug database so the search text in addDosage finds a drug.
        Hosts.drugDatabase();
    }

    @Test
    public void reminderPostsTheNotificationWhoseTakeMissAndTapSetTheStatus() throws Exception {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        addDosage(main, "Ibu", 2, 1, R.id.no_matter, 2);
        // Only doses later than the current time are listed, ordered by notification time; their
        // ids are later used as work tags and notification ids.
        List<String> doses = rows("SELECT id FROM dose WHERE notification_date > '"
                + DateTimeFormat.getDateAndTimeToString(Calendar.getInstance()) + "' ORDER BY notification_date");

        Notification taken = remind(main, doses.get(0));
        assertEquals("Ibuprofen", taken.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(main.getString(R.string.dose_reminder_title), taken.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("dose_notification_channel", taken.getChannelId());
        assertEquals(Arrays.asList("Przyjmij", "Pomiń"), Arrays.asList(taken.actions[0].title.toString(), taken.actions[1].title.toString()));
        // The first action marks dose one as taken and the second action marks dose two as
        // skipped, which status reads as "1" and "2", while the untouched third stays "0".
        taken.actions[0].actionIntent.send();
        Hosts.idle();
        remind(main, doses.get(1)).actions[1].actionIntent.send();
        Hosts.idle();
        assertEquals(Arrays.asList("1", "2", "0"), status(doses));

        // Tapping the notification body opens a MainActivity whose dialog names the drug; its take
        // button sets the third status to "1".
        remind(main, doses.get(2)).contentIntent.send();
        Hosts.idle();
        Activity opened = Hosts.next(main);
        assertTrue(opened instanceof MainActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ibuprofen", ((TextView) dialog.findViewById(R.id.alert_drug_name)).getText().toString());
        dialog.findViewById(R.id.alert_take).performClick();
        Hosts.idle();
        assertEquals(Arrays.asList("1", "2", "1"), status(doses));
        // After the take, none of the third dose's work may still be enqueued.
        for (WorkInfo info : WorkManager.getInstance(main).getWorkInfosByTag(doses.get(2)).get()) {
            assertNotEquals(WorkInfo.State.ENQUEUED, info.getState());
        }
    }

    /** Runs the dose's waiting reminder now, as WorkManager does when its delay is over. */
    static Notification remind(MainActivity main, String dose) throws Exception {
        // The future's get() blocks until WorkManager answers. startWork then runs each enqueued
        // job now instead of after its delay.
        for (WorkInfo info : WorkManager.getInstance(main).getWorkInfosByTag(dose).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                WorkManagerImpl.getInstance(main).startWork(info.getId().toString());
            }
        }
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the dose id parsed as an int, so a non-numeric id throws here.
        Hosts.until(() -> shadowOf(manager).getNotification(Integer.parseInt(dose)) != null);
        return shadowOf(manager).getNotification(Integer.parseInt(dose));
    }

    static List<String> status(List<String> doses) {
        // subList(0, 3) throws when fewer than three ids are given; the ids are joined into the
        // SQL IN list as plain text.
        return rows("SELECT status FROM dose WHERE id IN (" + String.join(",", doses.subList(0, 3)) + ") ORDER BY notification_date");
    }
}
