/*
 * Tests for the dosage details screen and the edit and delete paths reached from it. Each test
 * logs in and adds dosages through the AddDosageTest wizard helpers. It opens a drug from the
 * list, reads the details views, and then checks the database rows and the WorkManager reminders
 * after each change. open, text, dotted and doses read the screen; assertNoReminders checks that
 * replaced or deleted doses no longer have pending work.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.addDosage;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.assertReminders;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.day;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.listNames;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.menu;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.row;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.rows;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DosageInfoTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Before
    public void setUp() throws Exception {
        Hosts.drugDatabase();
    }

    @Test
    public void detailsShowTheDosageItsDescriptionPagesAndThePrescribedDrug() {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        // The assertions below rely on this dosage running from today to two days ahead, every 2
        // days, with doses at 08:00 (amount 1) and 20:00 (amount 2).
        addDosage(main, "Parac", 2, 2, R.id.after_eat, 2);
        View info = open(main, "Paracetamol");
        assertEquals("Paracetamol", text(info, R.id.info_drug_name));
        assertEquals("od " + dotted(0) + " do " + dotted(2), text(info, R.id.info_dosage_dates));
        assertEquals("co 2 dni", text(info, R.id.info_dosage_day_interval));
        assertEquals("dwa razy dziennie", text(info, R.id.info_dosage_day_doses).trim());
        assertEquals(Arrays.asList("08:00 1", "20:00 2"), doses(info));
        // A dosage the patient added shows the self-added note and hides the doctor's visit block.
        assertTrue(info.findViewById(R.id.selfAddedDrugText).isShown());
        assertFalse(info.findViewById(R.id.doctorVisitLayout).isShown());

        info.findViewById(R.id.info_about_dosage).performClick();
        Hosts.idle();
        List<String> pages = new ArrayList<>();
        // The description pages are child fragments of the details screen; their order is not
        // relied on, so the texts are sorted.
        for (Fragment page : main.getActiveFragment().getChildFragmentManager().getFragments()) {
            pages.add(text(page.getView(), R.id.descr_text));
        }
        Collections.sort(pages);
        assertEquals(Arrays.asList("1-2 tabl. do 4 razy na dobę",
                "Dorośli i młodzież od 12 lat: 500-1000 mg co 4-6 godzin. Nie więcej niż 4 g na dobę."), pages);

        // Two back presses leave the description and then the details, returning to the drug list.
        main.onBackPressed();
        main.onBackPressed();
        Hosts.idle();
        info = open(main, "Metformina");
        assertTrue(info.findViewById(R.id.doctorVisitLayout).isShown());
        // Metformina is prescribed at a visit dated 40 days ago and so far has no dosages.
        assertEquals(dotted(-40), text(info, R.id.visitDate));
        assertTrue(info.findViewById(R.id.noDosages).isShown());

        // the prescribed drug gets its doses by an edit
        info.findViewById(R.id.editDosage).performClick();
        Hosts.idle();
        // Two nextScreen presses move the wizard from its opening step to AddDosage4Fragment,
        // where the doses are saved.
        menu(main, R.id.nextScreen);
        menu(main, R.id.nextScreen);
        save((AddDosage4Fragment) main.getActiveFragment());
        // The join keeps only dosages with a visit_id above zero; the edit gives Metformina seven
        // doses, one for each day from today to six days ahead.
        assertEquals(Arrays.asList("Metformina|" + day(0) + " 00:00:00|" + day(6) + " 23:59:59|7"),
                rows("SELECT d.name, d.start_date, d.end_date, count(o.id) FROM dosage d JOIN dose o ON o.dosage = d.id WHERE d.visit_id > 0 GROUP BY d.id"));
    }

    @Test
    public void editUpdatesInPlaceAndDeleteRemovesTheDosage() throws Exception {
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        addDosage(main, "Parac", 1, 1, R.id.no_matter, 2);
        // The dosage row and the dose ids are captured before the edit, so the row can be proven
        // unchanged and the old doses' reminders proven gone.
        String dosage = rows("SELECT id, start_date, end_date FROM dosage").get(0);
        List<String> replaced = rows("SELECT id FROM dose");

        open(main, "Paracetamol").findViewById(R.id.editDosage).performClick();
        Hosts.idle();
        menu(main, R.id.nextScreen);
        menu(main, R.id.nextScreen);
        AddDosage4Fragment step4 = (AddDosage4Fragment) main.getActiveFragment();
        TimePicker first = step4.dosesList.getChildAt(0).findViewById(R.id.hour_picker);
        assertEquals(8, (int) first.getHour());
        // The first dose moves from 08:00 to 09:30; the amounts become 3 and 4.
        first.setHour(9);
        first.setMinute(30);
        ((EditText) step4.dosesList.getChildAt(0).findViewById(R.id.edit_text)).setText("3");
        ((EditText) step4.dosesList.getChildAt(1).findViewById(R.id.edit_text)).setText("4");
        save(step4);
        // Same id and dates: the edit updates the dosage row in place instead of inserting a new
        // one.
        assertEquals(Arrays.asList(dosage), rows("SELECT id, start_date, end_date FROM dosage"));
        // Both days' doses are regenerated with the new time and amounts, sorted by notification
        // time.
        assertEquals(Arrays.asList(day(0) + " 09:30:00|3", day(0) + " 20:00:00|4", day(1) + " 09:30:00|3", day(1) + " 20:00:00|4"),
                rows("SELECT notification_date, amount FROM dose ORDER BY notification_date"));
        assertReminders(main);
        // Tags are the old dose ids, and none of them may still have a queued reminder.
        assertNoReminders(main, replaced);

        // an edit left unsaved does not turn the next new dosage into an edit
        open(main, "Paracetamol").findViewById(R.id.editDosage).performClick();
        Hosts.idle();
        // Two back presses leave the wizard unsaved.
        main.onBackPressed();
        main.onBackPressed();
        Hosts.idle();
        addDosage(main, "Ibu", 1, 1, R.id.no_matter, 1);
        // Paracetamol's row is unchanged and the Ibuprofen dosage was inserted as a second row,
        // not written over the first.
        assertEquals(Arrays.asList(dosage + "|Paracetamol"), rows("SELECT id, start_date, end_date, name FROM dosage WHERE name = 'Paracetamol'"));
        assertEquals(2, rows("SELECT id FROM dosage").size());

        // The dose ids are collected before deletion, because the delete removes the rows that
        // hold them.
        List<String> deleted = rows("SELECT id FROM dose WHERE drug_name = 'Paracetamol'");
        open(main, "Paracetamol");
        menu(main, R.id.remove_dosage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_dosage_confirm), shadowOf(dialog).getMessage());
        // Deletion happens only after the confirmation's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle();
        assertEquals(Arrays.asList("Ibuprofen"), rows("SELECT name FROM dosage"));
        assertEquals(Arrays.asList("Ibuprofen"), rows("SELECT DISTINCT drug_name FROM dose"));
        // Deleting removes the dosage, its doses and its custom drug row; the one frequency row
        // left is Ibuprofen's.
        assertEquals(Arrays.asList("1"), rows("SELECT count(*) FROM frequency"));
        assertEquals(Arrays.asList("0"), rows("SELECT count(*) FROM custom_drug WHERE name = 'Paracetamol'"));
        assertReminders(main);
        assertNoReminders(main, deleted);
        assertTrue(main.getActiveFragment() instanceof DosagesListFragment);
        assertFalse(listNames(main).contains("Paracetamol"));
    }

    /** No reminder waits for these doses any more. */
    static void assertNoReminders(MainActivity main, List<String> doses) throws Exception {
        // The tag is the dose id; get() blocks on WorkManager's future. Any state but ENQUEUED
        // passes, as does finding no work at all.
        for (String dose : doses) {
            for (WorkInfo info : WorkManager.getInstance(main).getWorkInfosByTag(dose).get()) {
                // The dose id is the failure message, naming the dose whose reminder is still
                // queued.
                assertNotEquals(dose, WorkInfo.State.ENQUEUED, info.getState());
            }
        }
    }

    static View open(MainActivity main, String drug) {
        row(main, drug).performClick();
        Hosts.idle();
        return main.getActiveFragment().getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String dotted(int days) {
        return DateTimeFormat.getDateToStringDottedInverted(DateTimeFormat.getStringToDate(day(days)));
    }

    static List<String> doses(View info) {
        List<String> doses = new ArrayList<>();
        LinearLayout list = info.findViewById(R.id.info_dosage_doses_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each dose row becomes "<hour> <amount>", as in "08:00 1".
            doses.add(text(list.getChildAt(i), R.id.dose_info_hour) + " " + text(list.getChildAt(i), R.id.dose_info_amount));
        }
        return doses;
    }
}
