/*
 * Robolectric tests that drive the calendar screen through the main activity. Each test seeds the
 * portal stub with visits, logs in, adds a dosage with the AddDosageTest wizard helpers and opens
 * the calendar from the side menu. The helpers read the day list as "visit <date>" or "dose
 * <time>" strings. They find a day's CheckedTextView by walking the month's view tree. They turn
 * the spans the decorators put on that day's text into sorted "dot <colour>" and "count <n>"
 * strings. setUp calls Hosts.drugDatabase before each test, so it runs before any login.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.VisitListFragment;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.addDosage;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.day;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.menu;
import static com.draralia.drwidget_gabinet_pacjent.fragments.dosages.AddDosageTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Before
    public void setUp() throws Exception {
        Hosts.drugDatabase();
    }

    @Test
    public void monthShowsDoseDotsAndVisitCountsAndADayListsItsDosesAndVisits() throws Exception {
        // another day of this month, without doses
        int other = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1;
        // Two visits today and one on the other day, so today's count mark is 2 and the other
        // day's is 1.
        visit(0);
        visit(0);
        visit(other);
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        // The assertion below relies on this dosage giving today three doses, at 00:00, 08:00 and
        // 16:00.
        addDosage(main, "Ibu", 0, 1, R.id.no_matter, 3);
        CalendarFragment fragment = openCalendar(main);
        assertEquals(Calendar.MONDAY, fragment.calendar.getFirstDayOfWeek());
        // The calendar's last selectable date lies five calendar years after the current one.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 5, fragment.calendar.getMaximumDate().getYear());

        // today: its visits, then the doses at 00:00, 08:00 and 16:00; a dose row opens take or miss
        assertEquals(Arrays.asList("visit " + dotted(0), "dose 00:00", "dose 08:00", "dose 16:00"), list(fragment));
        // Dose index 1 is the 08:00 row, list child 2, because child 0 is today's visit row; the
        // helper adds that offset.
        take(fragment, 1, R.id.alert_take);
        take(fragment, 2, R.id.alert_miss);
        // Ordered by notification time, the untouched 00:00 dose keeps status 0, the taken one
        // gets 1 and the missed one gets 2.
        assertEquals(Arrays.asList("0", "1", "2"), rows("SELECT status FROM dose ORDER BY notification_date"));
        assertEquals(main.getString(R.string.taken), ((TextView) fragment.dosesList.getChildAt(2).findViewById(R.id.dose_status)).getText().toString());
        // the side menu's list keeps the prescribed drugs after the change
        main.menuView.findViewById(R.id.myDrugsMenu).performClick();
        // Switching to the drug list replaces the calendar, so a fresh CalendarFragment is fetched
        // after the check.
        Hosts.idle();
        assertEquals(Arrays.asList("Ibuprofen", "Amoksycylina", "Metformina", "Ramipryl"), AddDosageTest.listNames(main));
        fragment = openCalendar(main);

        tap(fragment, other);
        assertEquals(Arrays.asList("visit " + dotted(other)), list(fragment));
        // The other day has no doses, so child 0 is its visit row, and tapping it navigates to the
        // visit list.
        fragment.dosesList.getChildAt(0).performClick();
        Hosts.idle();
        assertTrue(main.getActiveFragment() instanceof VisitListFragment);

        // opened again, it marks the new statuses
        fragment = openCalendar(main);
        int due = ContextCompat.getColor(main, R.color.login_button_color);
        List<String> today = Arrays.asList("dot " + ContextCompat.getColor(main, R.color.button_green), "dot " + due, "dot " + due,
                "dot " + ContextCompat.getColor(main, R.color.blue_middle_color), "count 2");
        // marks() returns its strings sorted, so the expected list is sorted too and the
        // decorators' order does not matter.
        Collections.sort(today);
        assertEquals(today, marks(fragment, 0));
        assertEquals(Arrays.asList("count 1"), marks(fragment, other));

        // The calendar action toggles the month view: the first press hides it and the second
        // shows it again.
        menu(main, R.id.action_calendar);
        assertEquals(View.GONE, fragment.calendar.getVisibility());
        menu(main, R.id.action_calendar);
        assertEquals(View.VISIBLE, fragment.calendar.getVisibility());
    }

    @Test
    public void swipedMonthShowsItsVisitCountsAndTheDayListKeepsToItsDate() throws Exception {
        // the same day of next month, with a visit
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Days from now to the same moment next month, rounded. A 30-day gap of 2592000000 ms
        // gives 30, and a daylight-saving hour (29.958 days) still rounds to 30. When the month is
        // shorter, Calendar clamps the day, so the gap can be 28 or 29.
        int ahead = (int) Math.round((next.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0);
        visit(ahead);
        MainActivity main = (MainActivity) Hosts.login("jan.kowalski", "Haslo123");
        addDosage(main, "Ibu", 0, 1, R.id.no_matter, 1);
        CalendarFragment fragment = openCalendar(main);

        // Swiping to next month must repaint its decorations even though the selected day stays
        // today.
        fragment.calendar.goToNext();
        Hosts.idle();
        assertEquals(Arrays.asList("count 1"), marks(fragment, ahead));
        // today stays selected: a dose taken redraws its list, without next month's visit
        fragment.dosesList.getChildAt(0).findViewById(R.id.dosage_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_take).performClick();
        Hosts.idle();
        // One row only: today's single dose, and none for the visit shown in next month.
        assertEquals(1, list(fragment).size());
    }

    // The calendar, opened from the side menu.
    static CalendarFragment openCalendar(MainActivity main) {
        // The side menu item replaces the active fragment; the cast below assumes the calendar is
        // then active.
        main.menuView.findViewById(R.id.calendarMenu).performClick();
        Hosts.idle();
        return (CalendarFragment) main.getActiveFragment();
    }

    static void visit(int days) throws Exception {
        // Each call takes id 900 plus the number of visits already stored, so ids grow and never
        // repeat within a test.
        Hosts.portal.visits().put(new JSONObject().put("id", 900 + Hosts.portal.visits().length()).put("patient", 101)
                .put("date", day(days)).put("timeFrom", "09:00:00").put("timeTo", "09:20:00").put("state", "Zaplanowana")
                .put("note", "").put("doctor", 21).put("department", 3).put("office_name", "Gabinet 101").put("specialty", 4));
    }

    static String dotted(int days) {
        // Converts day(days) into the dotted date format that the visit rows display.
        return DateTimeFormat.getDateToStringDottedInverted(DateTimeFormat.getStringToDate(day(days)));
    }

    /** The day list's rows: each visit with its date, each dose with its time. */
    static List<String> list(CalendarFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.dosesList.getChildCount(); i++) {
            View row = fragment.dosesList.getChildAt(i);
            String start = ((TextView) row.findViewById(R.id.dosage_start)).getText().toString();
            // Rows without a drug_name view are visit rows; dose rows have one.
            rows.add(row.findViewById(R.id.drug_name) == null ? "visit " + start : "dose " + start);
        }
        return rows;
    }

    static void take(CalendarFragment fragment, int dose, int answer) {
        // The 1 + dose offset holds only when exactly one visit row precedes the doses, as it does
        // today in the first test.
        fragment.dosesList.getChildAt(1 + dose).findViewById(R.id.dosage_item).performClick();
        // The take-or-miss dialog opened by the click is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answer).performClick();
        Hosts.idle();
    }

    /** The day's views in the month, as a person taps them. */
    static List<View> days(View view, CalendarDay date, List<View> found) {
        // Day cells are CheckedTextViews; each cell's date is read by reflection through its
        // getDate method.
        if (view instanceof CheckedTextView && date.equals(ReflectionHelpers.callInstanceMethod(view, "getDate"))) {
            found.add(view);
        }
        // Depth-first walk; the loop condition ends it on any view that is not a ViewGroup, and
        // every match is collected in found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            days(((ViewGroup) view).getChildAt(i), date, found);
        }
        return found;
    }

    static CalendarDay date(int days) {
        Calendar date = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year boundaries, so an offset of 1 on the
        // last day of a year gives the first day of the next.
        date.add(Calendar.DAY_OF_YEAR, days);
        return CalendarDay.from(date);
    }

    static void tap(CalendarFragment fragment, int days) {
        days(fragment.calendar, date(days), new ArrayList<>()).get(0).performClick();
        Hosts.idle();
    }

    /** The marks the decorators put on the day: dots by colour and the visit count. */
    static List<String> marks(CalendarFragment fragment, int days) {
        // The first matching cell is used; its text is cast to Spanned because decorators attach
        // their marks as spans.
        Spanned text = (Spanned) ((TextView) days(fragment.calendar, date(days), new ArrayList<>()).get(0)).getText();
        List<String> marks = new ArrayList<>();
        for (LineBackgroundSpan span : text.getSpans(0, text.length(), LineBackgroundSpan.class)) {
            // SubTextSpan exposes the visit count as text; any other line background span is a dot
            // whose colour is read from its "color" field.
            marks.add(span instanceof CalendarFragment.SubTextSpan ? "count " + ((CalendarFragment.SubTextSpan) span).text
                    : "dot " + ReflectionHelpers.getField(span, "color"));
        }
        Collections.sort(marks);
        return marks;
    }
}
