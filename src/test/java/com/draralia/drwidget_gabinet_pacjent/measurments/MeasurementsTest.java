/*
 * Robolectric tests drive a logged-in patient's blood-pressure measurement screens through their
 * real views. The setup gives two drugs one dose each on day1 and opens the measurements menu. It
 * then fills the add form twice, on day1 and on day3, and every test starts from those two stored
 * entries. The tests read the database rows, the chart and the history list back and check each
 * against those entries. The add helper walks the date and time dialogs as a person would, idle
 * drains the main looper so clicks and fragment transactions settle, and points counts the circles
 * the plot draws in one colour.
 */
package com.draralia.drwidget_gabinet_pacjent.measurments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.AddMeasurementsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.MainMeasurementsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.MeasurementsHistoryFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.MeasurementsHistoryFragmentBackKeyListener;
import com.draralia.drwidget_gabinet_pacjent.utils.AsyncGenerateDoses;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Frequency;
import com.draralia.drwidget_gabinet_pacjent.views.BloodPressureValueView;
import com.weldanor.libmeasurementsplotview.PlotView;
import com.weldanor.utils.user_interface.NavigateActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {
    /**
     * The activity shown after login; every helper reaches views and the active fragment through
     * it.
     */
    private NavigateActivity main;
    // doses are due on day 1 only; measurements are taken on day 1 and day 3
    private Calendar day1, day3;

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Before
    public void setUp() throws Exception {
        // The cast relies on the activity that login returns being a NavigateActivity.
        main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        // day1 is one calendar day after what getCurrentDateStart returns; the add helper later
        // copies only its year, month and day into the date dialog.
        day1 = DateTimeFormat.getCurrentDateStart();
        day1.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar is mutable, so day3 is a clone; adding two days to it leaves day1 untouched.
        day3 = (Calendar) day1.clone();
        day3.add(Calendar.DAY_OF_MONTH, 2);
        dose("Polpril");
        dose("Bisocard");
        // Dose generation runs asynchronously, so the test waits here until both day1 doses exist
        // before any measurement is saved; the first measurement is later expected to be marked as
        // taken on drugs.
        Hosts.until(() -> LocalDB.getInstance(main).findDosesForDay(DateTimeFormat.getDateToString(day1)).getCount() == 2);
        main.findViewById(R.id.myMeasurementsMenu).performClick();
        // Lets the menu click's fragment transaction finish before add looks for
        // addMeasurementButton.
        idle();
        // The day3 entry has diastolic 140 above systolic 120 and an empty note, so the stored
        // values are checked as entered and not reordered.
        add(day1, 8, 30, 135, 85, 70, "po kawie");
        add(day3, 21, 5, 120, 140, 60, "");
    }

    @Test
    public void addStoresTheMeasurementsWithTheirDayOnDrugs() {
        // The assertions take index 0 to be the day1 entry and index 1 the day3 entry, so they
        // depend on the order getAllMeasurements returns.
        List<Measurement> stored = LocalDB.getInstance(main).getAllMeasurements();
        assertEquals(2, stored.size());
        Measurement first = stored.get(0), second = stored.get(1);
        // The expected text ends in :00 seconds because the time dialog sets only hours and
        // minutes.
        assertEquals(DateTimeFormat.getDateToString(day1) + " 08:30:00", DateTimeFormat.getDateAndTimeToString(first.measurementDate));
        assertEquals(135, first.systolicPressure);
        assertEquals(85, first.diastolicPressure);
        assertEquals(70, first.pulse);
        assertEquals("po kawie", first.note);
        // onDrugs is 1 for day1, which has the two doses, and 0 for day3, which has none (checked
        // below).
        assertEquals(1, first.onDrugs);
        assertEquals(LocalDB.getInstance(main).getLoggedUserId(), first.userId);
        assertEquals(DateTimeFormat.getDateToString(day3) + " 21:05:00", DateTimeFormat.getDateAndTimeToString(second.measurementDate));
        assertEquals(120, second.systolicPressure);
        assertEquals(140, second.diastolicPressure);
        assertEquals(60, second.pulse);
        assertEquals("", second.note);
        assertEquals(0, second.onDrugs);

        // the form's ranges; back leaves it without saving
        main.findViewById(R.id.addMeasurementButton).performClick();
        idle();
        AddMeasurementsFragment form = (AddMeasurementsFragment) main.getActiveFragment();
        // The upper bounds are 250, 150 and 220, so every value the setup enters (for example
        // diastolic 140 against 150) fits its picker.
        assertEquals(250, form.systolicNumberPicker.getMaxValue());
        assertEquals(150, form.diastolicNumberPicker.getMaxValue());
        assertEquals(220, form.pulseNumberPicker.getMaxValue());
        // The toolbar's back action returns to the main fragment, and the count stays at 2, so
        // nothing was saved.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_back_to_main_measurements, 0);
        idle();
        assertTrue(main.getActiveFragment() instanceof MainMeasurementsFragment);
        assertEquals(2, LocalDB.getInstance(main).getAllMeasurements().size());

        // left while its save runs, the form's save still lands
        main.findViewById(R.id.addMeasurementButton).performClick();
        idle();
        form = (AddMeasurementsFragment) main.getActiveFragment();
        // Save is clicked and back is pressed with no idle in between, so the form is detached
        // while its save is still queued.
        main.findViewById(R.id.dodaj_button).performClick();
        main.onBackPressed();
        // Runs the back navigation's removal now, so the null check below sees the detached form
        // before any queued save has run.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(form.getActivity());
        // Only this idle lets the pending save finish; the count rising to 3 shows that it wrote
        // the row after its fragment had gone.
        Hosts.idle();
        assertEquals(3, LocalDB.getInstance(main).getAllMeasurements().size());
    }

    @Test
    public void chartHoldsTheMeasurementsAndTogglesHideAndShowASeries() {
        PlotView plot = ((MainMeasurementsFragment) main.getActiveFragment()).plotView;
        // The plot is filled asynchronously, so the test waits until both measurements are in
        // measurementsMap.
        Hosts.until(() -> plot.measurementsMap.size() == 2);
        assertEquals(2, plot.measurementsMap.size());
        // firstKey gives the lowest key, and the value 135 shows the day1 entry sorts first.
        assertEquals(135, plot.measurementsMap.get(plot.measurementsMap.firstKey()).systolicPressure);
        int systolic = ContextCompat.getColor(main, R.color.systolicPressureColor);
        int pulse = ContextCompat.getColor(main, R.color.pulsePaint);
        // Each visible series draws one circle per measurement, so two entries give 2 circles of
        // each colour.
        assertEquals(2, points(plot, systolic));
        assertEquals(2, points(plot, pulse));

        // Each checkbox click toggles its series. Systolic is hidden first (0 circles, pulse still
        // 2), then pulse is hidden and systolic is shown again (2 and 0).
        main.findViewById(R.id.systolicCheckBox).performClick();
        assertEquals(0, points(plot, systolic));
        assertEquals(2, points(plot, pulse));
        main.findViewById(R.id.pulseCheckBox).performClick();
        main.findViewById(R.id.systolicCheckBox).performClick();
        assertEquals(2, points(plot, systolic));
        assertEquals(0, points(plot, pulse));

        // the info dialog explains the chart and closes with its button
        main.findViewById(R.id.tittle).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(((TextView) info.findViewById(R.id.thirdText)).getText().toString().contains(main.getString(R.string.getting)));
        info.findViewById(R.id.okYesButton).performClick();
        assertFalse(info.isShowing());

        // a window over the spring daylight-saving change counts its calendar days
        Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw"));
        before.clear();
        before.set(2026, Calendar.MARCH, 29);
        Calendar after = (Calendar) before.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, PlotView.daysBetween(before, after));
    }

    @Test
    public void historyListsNewestFirstWithThatDaysDrugs() {
        // The toolbar menu action opens the history fragment.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_measurements_history, 0);
        idle();
        assertTrue(main.getActiveFragment() instanceof MeasurementsHistoryFragment);
        ListView list = main.findViewById(R.id.tempListView);
        // The adapter is filled asynchronously, so the test waits for both rows before building
        // any views.
        Hosts.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.measurement_date);
        // Row 0 is the day3 entry, so the newest comes first, and its time shows as hours and
        // minutes without seconds.
        assertEquals(DateTimeFormat.getDateToStringDottedInverted(day3) + " 21:05", date.getText().toString());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Polpril, Bisocard", ((TextView) older.findViewById(R.id.measurement_drugs)).getText().toString());
        assertEquals("po kawie", ((TextView) older.findViewById(R.id.measurement_note)).getText().toString());
        int[] ids = {R.id.systolic_value, R.id.diastolic_value, R.id.pulse_value};
        int[] values = {135, 85, 70};
        // ids and values are parallel arrays. The value view at index i must have classOfPressure
        // i and show the stored number, for example index 1 is the diastolic view with 85.
        for (int i = 0; i < 3; i++) {
            BloodPressureValueView value = older.findViewById(ids[i]);
            assertEquals(i, value.classOfPressure);
            assertEquals(values[i], value.mValue);
        }
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.measurement_drugs)).getText().toString());

        // the back key's press and release go back once
        int[] backs = {0};
        // The anonymous fragment counts onBackPressed calls instead of navigating, so the
        // listener's effect can be measured on its own.
        View.OnKeyListener key = new MeasurementsHistoryFragmentBackKeyListener(new MeasurementsHistoryFragment() {
            @Override
            public void onBackPressed() {
                backs[0]++;
            }
        });
        // A full key press sends both ACTION_DOWN and ACTION_UP, and a count of 1 shows the
        // listener acts on only one of them.
        key.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        key.onKey(null, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);

        main.toolbar.getMenu().performIdentifierAction(R.id.action_back_to_main_measurements, 0);
        idle();
        assertTrue(main.getActiveFragment() instanceof MainMeasurementsFragment);
    }

    /** A dosage of the drug with one dose at 9:00 on day 1, its doses generated as the wizard's save does. */
    private void dose(String drug) {
        // A one-day interval with a single default dosage, and start and end both on day1, gives
        // exactly one dose per drug.
        Frequency frequency = new Frequency();
        frequency.dayInterval = 1;
        // The hour and minute are set on the current time; the seconds and milliseconds are left
        // as they are.
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        frequency.defaultDosages = new ArrayList<>(Collections.singletonList(new DefaultDosage(1, nine)));
        Dosage dosage = new Dosage();
        dosage.drug = new CustomDrug(0, drug, "", "");
        dosage.frequency = frequency;
        // Clones keep the dosage's dates from sharing day1's mutable Calendar.
        dosage.startDate = (Calendar) day1.clone();
        dosage.endDate = (Calendar) day1.clone();
        // Runs in the background; the setup waits for its results before going on.
        new AsyncGenerateDoses(2, main).execute(dosage);
    }

    /** Fills the add form as a person would and saves it. */
    private void add(Calendar day, int hour, int minute, int systolic, int diastolic, int pulse, String note) {
        // Each call starts on the main measurements fragment and, through the wait at the end,
        // returns to it.
        main.findViewById(R.id.addMeasurementButton).performClick();
        idle();
        AddMeasurementsFragment form = (AddMeasurementsFragment) main.getActiveFragment();
        main.findViewById(R.id.data_button).performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a zero-based month, as Calendar.MONTH is, so the fields pass
        // straight through.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the chosen date to the form; without it the form keeps its
        // own date.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.godzina_butto).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button shows the time padded to two digits, so hour 8 and minute 30 read "08:30".
        assertEquals(String.format("%02d:%02d", hour, minute), ((TextView) main.findViewById(R.id.godzina_butto)).getText().toString());
        form.systolicNumberPicker.setValue(systolic);
        form.diastolicNumberPicker.setValue(diastolic);
        form.pulseNumberPicker.setValue(pulse);
        ((EditText) main.findViewById(R.id.notatka)).setText(note);
        main.findViewById(R.id.dodaj_button).performClick();
        // Saving finishes asynchronously, so the next add or assertion waits until the form has
        // navigated back.
        Hosts.until(() -> main.getActiveFragment() instanceof MainMeasurementsFragment);
    }


    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the data points drawn in the given colour. */
    private static int points(PlotView plot, int color) {
        int[] count = {0};
        // The Canvas subclass overrides only drawCircle, so the other drawing calls are not
        // counted. The count sits in a one-element array because the anonymous class can only
        // capture effectively final locals.
        plot.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (paint.getColor() == color) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }
}
