/*
 * Tests for the dosage list, which merges the portal's prescribed drugs with dosages stored
 * locally. The list refreshes on a pull, keeps local rows when the token is refused, and opens
 * details from a row. Another test checks that an activity started straight into editing
 * unregisters its refresh receiver. The helpers reach into library internals by reflection:
 * SwipeRefreshLayout's listener to trigger a refresh without a gesture, and
 * LocalBroadcastManager's action map to count receivers. ownDosage inserts a self-added dosage
 * directly into the local database.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.weldanor.utils.user_interface.NavigateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DosagesListTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    // Each row as shown: "date | name | origin".
    private static List<String> rows(NavigateActivity main) {
        DosagesListFragment fragment = (DosagesListFragment) main.getActiveFragment();
        ListView list = main.findViewById(R.id.dosage_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            View row = fragment.adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.dosage_start)).getText() + " | " + ((TextView) row.findViewById(R.id.drug_name)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.fromDoctorText)).getText());
        }
        return rows;
    }

    private static void pullToRefresh(NavigateActivity main) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeContainerDosages))).onRefresh();
        Hosts.idle();
    }

    private static String day(int offset) {
        LocalDate date = LocalDate.now().plusDays(offset);
        // Zero-padded day and month, then the year, separated by dots, matching the list's date
        // column.
        return String.format("%02d.%02d.%d", date.getDayOfMonth(), date.getMonthValue(), date.getYear());
    }

    // A dosage of the patient's own, stored as the wizard stores it; returns its id.
    private static int ownDosage(NavigateActivity main) {
        ContentValues values = new ContentValues();
        // The new custom drug's id, as returned by saveCustomDrug, goes in the drug column.
        values.put("drug", LocalDB.saveCustomDrug(new CustomDrug(0, "Witamina D", "", ""), main));
        values.put("start_date", LocalDate.now() + " 08:00:00");
        // The dosage runs for 30 days from today at 08:00.
        values.put("end_date", LocalDate.now().plusDays(30) + " 08:00:00");
        values.put("creation_date", LocalDate.now() + " 08:00:00");
        values.put("comment", "");
        values.put("name", "Witamina D");
        values.put("food_status", 0);
        values.put("frequency", 0);
        // Along with user_id 0, this is the doctor value the wizard stores for a dosage the
        // patient adds.
        values.put("doctor_id", -1);
        values.put("user_id", 0);
        // insertOrThrow throws on failure instead of returning -1; the long row id is narrowed to
        // int.
        return (int) LocalDB.getInstance(main).getWritableDatabase().insertOrThrow("dosage", null, values);
    }

    // How many receivers wait for the "refresh_main" local broadcast.
    @SuppressWarnings("unchecked")
    private static int refreshReceivers() throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        // The map is keyed by action; a missing entry means no receiver is registered and counts
        // as 0.
        List<?> receivers = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get("refresh_main");
        return receivers == null ? 0 : receivers.size();
    }

    @Test
    public void serverDrugsMergeWithLocalDosagesAndARowOpensItsDetails() throws Exception {
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        String doctor = " | " + main.getString(R.string.visitAdded);
        List<String> server = Arrays.asList(day(-12) + " | Amoksycylina" + doctor,
                day(-40) + " | Metformina" + doctor, day(-40) + " | Ramipryl" + doctor);
        assertEquals(server, rows(main));

        ownDosage(main);
        pullToRefresh(main);
        List<String> all = new ArrayList<>(server);
        // The own dosage is dated today, so it sorts above the server rows dated 12 and 40 days
        // back.
        all.add(0, day(0) + " | Witamina D | " + main.getString(R.string.selfAdded));
        assertEquals(all, rows(main));

        // a server drug opened once is kept locally and replaces the server's copy
        ((DosagesListFragment) main.getActiveFragment()).adapter.getView(1, null, null).findViewById(R.id.dosage_item).performClick();
        Hosts.idle();
        assertEquals("Amoksycylina", ((DosageInfoFragment) main.getActiveFragment()).getArguments().getString("drug_name"));
        main.onBackPressed();
        Hosts.idle();
        pullToRefresh(main);
        // Once Amoksycylina is stored locally, a refresh shows it once, not twice.
        assertEquals(all, rows(main));

        // a refused token: no message, the local dosages stay
        Hosts.portal.expireTokens();
        ShadowToast.reset();
        pullToRefresh(main);
        // Only the rows held locally stay: the own dosage and Amoksycylina, which was stored when
        // opened.
        assertEquals(all.subList(0, 2), rows(main));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void dosageEditOpenedDirectlyTakesAListRefreshAndLeavesNoReceiverBehind() throws Exception {
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        int id = ownDosage(main);
        // The receivers already registered by the logged-in activity give the baseline to compare
        // against at the end.
        int receivers = refreshReceivers();
        // These extras start MainActivity directly in the dosage wizard, on AddDosage2Fragment,
        // for the inserted dosage.
        Intent intent = new Intent(main, MainActivity.class).putExtra("TO_EDIT", true).putExtra("id_dosage", id);
        ActivityController<MainActivity> edit = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Hosts.idle();
        assertTrue(edit.get().getActiveFragment() instanceof AddDosage2Fragment);
        // A refresh broadcast arrives while the edit activity is alive.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("refresh_main"));
        Hosts.idle();
        edit.get().resetDosage();
        Hosts.idle();
        // The full lifecycle down to destroy must unregister the edit activity's receiver,
        // bringing the count back to the baseline.
        edit.pause().stop().destroy();
        assertEquals(receivers, refreshReceivers());
    }
}
