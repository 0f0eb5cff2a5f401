/*
 * Drives the add-dosage wizard of MainActivity and checks what it writes to the local database and
 * schedules in WorkManager. Each step fragment is reached from the one before. Step 1 searches for
 * and picks a drug, step 2 sets the dates, step 3 sets the interval, the food toggle and the
 * comment, and step 4 sets the doses per day and their amounts before saving. The helpers read
 * state straight from fragment fields, the toolbar and LocalDB.instance. They therefore need a
 * logged-in MainActivity showing the fragment they expect.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDosageTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of the login that each test makes.
        Hosts.drugDatabase();
    }

    @Test
    public void catalogueDrugThroughTheFourStepsGivesItsDosesAndReminders() throws Exception {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        // the list that the side menu opens in place of the start screen's
        main.menuView.findViewById(R.id.calendarMenu).performClick();
        main.menuView.findViewById(R.id.myDrugsMenu).performClick();
        Hosts.idle();
        // Today to today + 2, every 2 days, two doses a day. Doses land on day 0 and day 2 only,
        // at 08:00 with amount 1 and 20:00 with amount 2, which makes four dose rows.
        addDosage(main, "Parac", 2, 2, R.id.after_eat, 2);

        assertTrue(main.getActiveFragment() instanceof DosagesListFragment);
        // The range is stored from 00:00:00 of the first day to 23:59:59 of the last. food_status
        // 3 is what the after_eat toggle saves, and the comment is the text set in step 3.
        assertEquals(Arrays.asList("Paracetamol|" + day(0) + " 00:00:00|" + day(2) + " 23:59:59|Po posiłku|3|1"),
                rows("SELECT c.name, d.start_date, d.end_date, d.comment, d.food_status, c.gid FROM dosage d JOIN custom_drug c ON c.id = d.drug"));
        assertEquals(Arrays.asList("2|2"), rows("SELECT day_interval, day_doses FROM frequency"));
        assertEquals(Arrays.asList(day(0) + " 08:00:00|1", day(0) + " 20:00:00|2", day(2) + " 08:00:00|1", day(2) + " 20:00:00|2"),
                rows("SELECT notification_date, amount FROM dose ORDER BY notification_date"));
        assertReminders(main);
        // The new dosage is listed first, ahead of the three drugs that were there before.
        assertEquals(Arrays.asList("Paracetamol", "Amoksycylina", "Metformina", "Ramipryl"), listNames(main));
    }

    @Test
    public void customDrugIsPickedAndSaved() throws Exception {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        // the prescribed drug missing from the catalogue becomes a custom drug once its row is opened
        row(main, "Ramipryl").performClick();
        Hosts.idle();
        main.onBackPressed();
        Hosts.idle();
        List<String> drug = rows("SELECT c.id FROM dosage d JOIN custom_drug c ON c.id = d.drug WHERE c.gid = -1");
        // Today to today + 1, every day, two doses a day gives two days times two doses, the four
        // dose rows counted below.
        addDosage(main, "Ramip", 1, 1, R.id.no_matter, 2);

        // The start_date filter leaves out the dosage that came with the prescription. food_status
        // 0 is what the no_matter toggle saves.
        assertEquals(Arrays.asList(drug.get(0) + "|Ramipryl|" + day(0) + " 00:00:00|" + day(1) + " 23:59:59|0"),
                rows("SELECT c.id, d.name, d.start_date, d.end_date, d.food_status FROM dosage d JOIN custom_drug c ON c.id = d.drug WHERE d.start_date <> ''"));
        assertEquals(4, rows("SELECT id FROM dose").size());
        assertReminders(main);
    }

    @Test
    public void incompleteStepsShowTheirMessages() throws Exception {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        // each keystroke in the search closes the cursors that the list showed before
        main.findViewById(R.id.add_dosage_button_small).performClick();
        Hosts.idle();
        AddDosage1Fragment step1 = (AddDosage1Fragment) main.getActiveFragment();
        // The first query fills the cursors, and they are captured before the second query
        // replaces them.
        step1.searchView.setQuery("Ib", false);
        Cursor custom = step1.custom, weldanor = step1.weldanor;
        step1.searchView.setQuery("Ibu", false);
        assertTrue(custom.isClosed() && weldanor.isClosed());
        Hosts.idle();
        step1.drugsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Hosts.idle();
        AddDosage2Fragment step2 = (AddDosage2Fragment) main.getActiveFragment();
        // a start picked after the screen opened counts whole days to the end, today + 6
        pickDate(step2.datePickerDateFrom, 1);
        // Start today + 1 with end today + 6 counts days 1 through 6 inclusive, which is 6.
        assertEquals("6 " + main.getString(R.string.days), step2.days.getText().toString());
        step2.getView().findViewById(R.id.doseDescrButton).performClick();
        Hosts.idle();
        assertTrue(main.getActiveFragment() instanceof DescriptionPagerFragment);
        main.onBackPressed();
        Hosts.idle();
        // A start of today + 10 lies after the end, so nextScreen shows add_dosage_wrong_date_m
        // and the wizard stays on step 2.
        pickDate(step2.datePickerDateFrom, 10);
        menu(main, R.id.nextScreen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.add_dosage_wrong_date_m), shadowOf(dialog).getMessage());
        dialog.dismiss();
        assertTrue(main.getActiveFragment() instanceof AddDosage2Fragment);

        // Ending at today + 11 makes the range valid. The second nextScreen passes step 3 with its
        // defaults untouched.
        pickDate(step2.datePickerDateTo, 11);
        menu(main, R.id.nextScreen);
        menu(main, R.id.nextScreen);
        AddDosage4Fragment step4 = (AddDosage4Fragment) main.getActiveFragment();
        EditText amount = step4.dosesList.getChildAt(0).findViewById(R.id.edit_text);
        // An empty amount blocks saving with add_dosage_set_pills_count_m, writes no dosage, and
        // leaves the save button enabled.
        amount.setText("");
        step4.save.performClick();
        Hosts.idle();
        assertEquals(main.getString(R.string.add_dosage_set_pills_count_m), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(rows("SELECT id FROM dosage").isEmpty());
        assertTrue(step4.save.isEnabled());

        amount.setText("1");
        save(step4);
        // Days 10 and 11 with the step 3 and step 4 defaults yield two dose rows.
        assertEquals(Arrays.asList(day(10) + " 00:00:00|" + day(11) + " 23:59:59"), rows("SELECT start_date, end_date FROM dosage"));
        assertEquals(2, rows("SELECT id FROM dose").size());
    }

    /**
     * Adds a dosage from the list: the first drug the search finds, today to today + days, every
     * interval days, the food toggle, doses a day at the code's default times with amounts 1, 2 ...
     */
    public static void addDosage(MainActivity main, String search, int days, int interval, int food, int doses) {
        // Each step's fragment is read from getActiveFragment right after the click that opens it,
        // so the order of these calls follows the wizard.
        toStep2(main, search);
        pickDate(((AddDosage2Fragment) main.getActiveFragment()).datePickerDateTo, days);
        menu(main, R.id.nextScreen);
        AddDosage3Fragment step3 = (AddDosage3Fragment) main.getActiveFragment();
        ((SeekBar) step3.getView().findViewById(R.id.seek_bar_day_interval)).setProgress(interval - 1);
        step3.getView().findViewById(food).performClick();
        step3.comment.setText("Po posiłku");
        menu(main, R.id.nextScreen);
        AddDosage4Fragment step4 = (AddDosage4Fragment) main.getActiveFragment();
        // The dose count is set before the amounts so the list has that many rows for the loop to
        // fill.
        step4.seekBar.setProgress(doses - 1);
        for (int i = 0; i < doses; i++) {
            ((EditText) step4.dosesList.getChildAt(i).findViewById(R.id.edit_text)).setText(String.valueOf(i + 1));
        }
        save(step4);
    }

    /** Saves step four and waits until the doses are generated. */
    public static void save(AddDosage4Fragment step4) {
        step4.save.performClick();
        // Hosts.until polls until the most recent dialog is no longer showing, which this helper
        // treats as the end of the save.
        Hosts.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void toStep2(MainActivity main, String search) {
        main.findViewById(R.id.add_dosage_button_small).performClick();
        Hosts.idle();
        AddDosage1Fragment step1 = (AddDosage1Fragment) main.getActiveFragment();
        step1.searchView.setQuery(search, false);
        Hosts.idle();
        // The first search result is clicked, so the search text must put the wanted drug first.
        step1.drugsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Hosts.idle();
    }

    static void pickDate(TextView field, int days) {
        // Today plus days is computed the same way as in day(), so pickDate(field, n) and day(n)
        // name the same date.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog.updateDate takes.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button, so the field shows
        // the new date before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void menu(MainActivity main, int id) {
        main.toolbar.getMenu().performIdentifierAction(id, 0);
        Hosts.idle();
    }

    /** Every dose still to come has its reminder waiting in WorkManager. */
    public static void assertReminders(MainActivity main) throws Exception {
        // Only doses after now are checked. notification_date is compared as text, which orders
        // like time only while both sides use the same fixed-width format.
        String now = DateTimeFormat.getDateAndTimeToString(Calendar.getInstance());
        for (String dose : rows("SELECT id FROM dose WHERE notification_date > '" + now + "'")) {
            boolean waiting = false;
            // Works are looked up by tag, and the tag is the dose id. One ENQUEUED work is enough,
            // and get() blocks until WorkManager answers.
            for (WorkInfo info : WorkManager.getInstance(main).getWorkInfosByTag(dose).get()) {
                waiting |= info.getState() == WorkInfo.State.ENQUEUED;
            }
            // The dose id is the failure message, naming the dose that has no waiting reminder.
            assertTrue(dose, waiting);
        }
    }

    /** The rows of a query on the local database, each as its columns joined by "|". */
    public static List<String> rows(String query) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = LocalDB.instance.execute(query)) {
            while (cursor.moveToNext()) {
                // String.valueOf and StringBuilder.append both write a null column as the word
                // null, so NULLs show in the joined row.
                StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Today plus days as the database stores dates. */
    public static String day(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        // Only the date is returned; callers append the time part themselves when matching stored
        // values.
        return DateTimeFormat.getDateToString(date);
    }

    /** The drug names the dosage list shows, in its order. */
    public static List<String> listNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        ListView list = main.findViewById(R.id.dosage_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh view for each position, and positions
            // without a drug_name view are skipped.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.drug_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The clickable part of the list row that shows this drug. */
    public static View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.dosage_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.drug_name);
            if (text != null && text.getText().toString().equals(name)) {
                // Returns the dosage_item view inside the row rather than the row itself.
                return row.findViewById(R.id.dosage_item);
            }
        }
        // The error lists the names that were present, alongside the name that was searched for.
        throw new AssertionError(name + " not in " + listNames(main));
    }
}
